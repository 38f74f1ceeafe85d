package com.leaf.library.db;

import static org.junit.Assert.*;

import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.leaf.library.db.annotation.Column;
import com.leaf.library.db.annotation.Key;
import com.leaf.library.db.annotation.Table;

@RunWith(RobolectricTestRunner.class)
public class TemplateDAOTest {
    public static class Base {
        /**
         * The key sits on a superclass, so the DAO must pick up annotated fields from parent
         * classes too.
         */
        @Key(autoIncrease = true)
        @Column
        Integer id;
    }

    @Table(name = "t_module")
    public static class Module extends Base {
        @Column
        String name;
        /**
         * The name given overrides the field name in SQL, which is why the query below uses
         * show_flag.
         */
        @Column(name = "show_flag")
        Boolean shown;
        @Column
        Long parentId;
        @Column
        Date createdAt;
        @Column
        byte[] icon;
        String notStored;
    }

    static class ModuleDao extends TemplateDAO<Module, Integer> {
        ModuleDao(SmartDBHelper helper) {
            super(helper);
        }
    }

    private ModuleDao dao;

    private static Module module(String name, long parent, boolean shown) {
        Module m = new Module();
        m.name = name;
        m.parentId = parent;
        m.shown = shown;
        m.createdAt = new Date(1000);
        m.notStored = "x";
        return m;
    }

    @Before
    public void open() {
        dao = new ModuleDao(new SmartDBHelper(RuntimeEnvironment.getApplication(), "test.db", null, 1,
                new Class<?>[] { Module.class }));
    }

    @Test
    public void storesAndQueriesAnnotatedModels() {
        Module home = module("home", -1, true);
        home.icon = new byte[] { 1, 2, 3 };
        // insert returns the new autoincrement key, which the child then uses as its parent.
        int first = dao.insert(home);
        dao.insert(module("child", first, false));

        Module got = dao.get(first);
        assertEquals("home", got.name);
        assertEquals(Boolean.TRUE, got.shown);
        assertEquals(new Date(1000), got.createdAt);
        assertNull(got.notStored);
        assertArrayEquals(new byte[] { 1, 2, 3 }, got.icon);

        // Raw SQL uses column names: parentId becomes parent_id, and a false Boolean is stored as
        // 0.
        List<Module> children = dao.find(null, "parent_id = ? and show_flag = 0", new String[] { "" + first }, null, null, null, null);
        assertEquals(1, children.size());
        assertEquals("child", children.get(0).name);
        assertEquals(2, dao.find().size());
    }

    @Test
    public void updateKeepsNullFieldsUnlessAskedAndDeleteRemoves() {
        int id = dao.insert(module("home", -1, true));
        Module change = new Module();
        change.id = id;
        change.name = "start";
        dao.update(change);
        Module got = dao.get(id);
        assertEquals("start", got.name);
        // update skips null fields, so parentId keeps -1.
        assertEquals(Long.valueOf(-1), got.parentId);

        dao.updateWithNull(change);
        got = dao.get(id);
        assertEquals("start", got.name);
        // updateWithNull writes the nulls too, and the null parentId reads back as 0, not null.
        assertEquals(Long.valueOf(0), got.parentId);

        dao.delete(id);
        assertNull(dao.get(id));
    }

    @Test
    public void upgradeRebuildsTheTables() {
        dao.insert(module("home", -1, true));
        // The same file opened at a higher version drops and recreates the tables, so the row is
        // gone.
        ModuleDao upgraded = new ModuleDao(new SmartDBHelper(RuntimeEnvironment.getApplication(), "test.db", null, 2,
                new Class<?>[] { Module.class }));
        assertTrue(upgraded.find().isEmpty());
    }
}
