/*
 * The example of com.nordato.util (README): fetches a page from a local server with Client,
 * strips its tags with HtmlUtil and keeps the text in DBHelper.
 */
package host;

import java.net.InetSocketAddress;

import org.apache.http.impl.client.DefaultHttpClient;
import org.robolectric.RuntimeEnvironment;

import com.nordato.util.Client;
import com.nordato.util.DBHelper;
import com.nordato.util.HtmlUtil;
import com.sun.net.httpserver.HttpServer;

public class NordatoExample {
	public static void main(String[] args) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			byte[] page = "<html><body><h1>Hello</h1><p>from <b>nordato</b></p></body></html>".getBytes("UTF-8");
			ex.getResponseHeaders().add("Content-Type", "text/html; charset=UTF-8");
			ex.sendResponseHeaders(200, page.length);
			ex.getResponseBody().write(page);
			ex.close();
		});
		server.start();
		try {
			String html = new Client(new DefaultHttpClient()).get("http://127.0.0.1:" + server.getAddress().getPort() + "/", "UTF-8");
			String text = HtmlUtil.filterAllTag(html);
			System.out.println("page text: " + text);

			DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
			db.add("greeting", text);
			System.out.println("stored value: " + db.getValById("greeting"));
			db.close();
		} finally {
			server.stop(0);
		}
	}
}
