/*
 * Helper routines for hex conversion between strings and bytes, for decoding a fixed-layout record
 * of UTF-16LE text fields into an InvsIdCard, and for framing commands. CmdData wraps a payload in
 * a five-byte preamble, a big-endian length and an XOR checksum from ChkSum. getCmdData picks the
 * payload for a numeric command code and passes it to CmdData.
 */
package com.telvetor;

import java.io.UnsupportedEncodingException;

public class InvsUtil {

   /**
    * Each character maps to 0..15 and the first is multiplied by 16; a non-hex character counts as
    * 0. Example 'A','3': 10*16 = 160 wraps to byte -96, and adding 3 gives -93, i.e. 0xA3.
    */
   private static byte HexToByte(char c1, char c2) {
	   byte b = 0;
	   byte bt = 0;
	   for (int i = 0; i < 2; ++i){
		   char c;
		   bt = 0;
		   if (i==0) c = c1;
		   else      c = c2;
		   switch(c){
		   case '0':case '1':case '2':case '3':case '4':
		   case '5':case '6':case '7':case '8':case '9':
		          bt = (byte) (c-'0');
				  break;
	   	   case 'A':case 'B':case 'C':case 'D':case 'E':case 'F':
	   		  bt = (byte) (c+10-'A');
			  break;
	   	   case 'a':case 'b':case 'c':case 'd':case 'e':case 'f':
	   		  bt = (byte)(c+10-'a');
			  break;
		   }
		   if (i == 0) bt *=16;
		   b += bt;
	   }
	   return b;
	}
   
   public static byte[] hexStringToByte(String hex_str) {
	   byte[] data_byte = new byte[hex_str.length()/2];
	   int byte_len = 0;
	   // Expects an even-length string; an odd length reads one past the end and throws
	   // StringIndexOutOfBoundsException.
	   for (int i = 0; i < hex_str.length(); i += 2) {
		   data_byte[byte_len++] = HexToByte(hex_str.charAt(i), hex_str.charAt(i+1));
	   }
	   return data_byte;
   }
   public static String bytesToHexString(byte[] src, int pos, int len){   
	    
	    StringBuilder stringBuilder = new StringBuilder("");   
	    if (src == null || src.length <= 0) {   
	        return null;   
	    }   
	    if (len > src.length) {
	       len = src.length;
	    }
	    // len acts as the exclusive end index, not a count, so pos 2 and len 5 render bytes 2 to
	    // 4. Single-digit values get a leading 0, so 0x0A becomes "0a".
	    for (int i = pos; i < len; i++) {   
	        int v = src[i] & 0xFF;   
	        String hv = Integer.toHexString(v);   
	        if (hv.length() < 2) {   
	            stringBuilder.append(0);   
	        }   
	        stringBuilder.append(hv);   
	    }   
	    return stringBuilder.toString();   
   }

   public static boolean checkHead(byte[] data) {

	   final byte[] head = {};
	   for(int i = 0; i < head.length; i++) {
	       if (data[i] != head[i]) return false;
	   }
	   return true;
   }
   
   private static String byte2Ucs2(byte[] data, int pos, int len) {
	   
	   String s = "";
	   
	   try {
		    s = new String(data, pos, len, "UTF-16LE"); 
	        // trim removes leading and trailing characters up to U+0020, including NUL and space,
	        // from the fixed-width field.
	        s = s.trim();
	   } catch (UnsupportedEncodingException e) {
			
	   }
	   
	   return s;
  }
   
  public static InvsIdCard IdCardByte2String(byte[] data) {

	   InvsIdCard info = new InvsIdCard();

	   info.name = byte2Ucs2(data,   14,  30);
	   info.sex  = byte2Ucs2(data,   44,  2);
	   
	   // parseInt throws NumberFormatException if the field is not all digits. Codes 1 and 2 map
	   // to the two characters, 0 and 9 map to empty, and any other code keeps its digit text.
	   switch (Integer.parseInt(info.sex)){
	   case 0:
		   info.sex="";
		   break;
	   case 1:
		   info.sex="男";
		   break;
	   case 2:
		   info.sex="女";
		   break;
	   case 9:
		   info.sex="";
		   break;
	   }
	   
	   info.nation  = byte2Ucs2(data,   46,  4);
       
       int n = Integer.parseInt(info.nation);
       // Codes 94 to 98 index Nation1 from 0, so 95 picks Nation1[1]; any other code outside 1..56
       // falls back to Nation[0].
       switch (n) {
       case 94:
       case 95:
       case 96:
       case 97:
       case 98:
    	   info.nation = InvsConst.Nation1[n-94];
    	   break;
       default:
    	   if (n < 1 || n > 56) n = 0;
    	   info.nation = InvsConst.Nation[n];
    	   break;
       }
 
	   info.birth   = byte2Ucs2(data,   50,  16);
 
	   info.address = byte2Ucs2(data,   66,  70);

	   info.police  = byte2Ucs2(data,  172,  30);

	   info.start   = byte2Ucs2(data,  202, 16);

	   info.end     = byte2Ucs2(data,  218, 16);
	   
	   byte arIdNo[] = new byte[18];
	   if (info.idNo != null) System.arraycopy(info.idNo.getBytes(), 0, arIdNo, 0, 18);
	   
	   info.idNo    = byte2Ucs2(data,  136, 36);

	   // data must hold at least 1294 bytes and info.wlt at least 1024, or arraycopy throws.
	   System.arraycopy(data, 270, info.wlt, 0, 1024);
	   
	   return info; 
    }  
  
  /**
   * XORs len bytes starting at pos; len 0 returns 0.
   */
  public static byte ChkSum(byte[] data, int pos, int len) {
	  byte cSum = 0;
	  if (len == 0) return cSum;
	  for (int i = 0; i < len; i++) {
		  cSum = (byte)(cSum^data[i+pos]);
	  }
	  return cSum;
  }
  
  public static byte[] CmdData(byte data[]) {
	  
	  byte buf[] = new byte[data.length+8];
	  
	  buf[0] = (byte)0xAA; buf[1] = (byte)0xAA; buf[2] = (byte)0xAA; 
	  buf[3] = (byte)0x96; buf[4] = 0x69;
	  
	  // The length field counts the payload plus the trailing checksum byte, high byte first.
	  buf[5] = (byte)((((data.length + 1) >> 8) & 0xFF));
	  buf[6] = (byte)((data.length + 1)  & 0xFF);
	  
	  System.arraycopy(data, 0, buf, 7, data.length);
	  
	  // The checksum covers the two length bytes and the payload. Example payload 41 00: length 00
	  // 03, checksum 00^03^41^00 = 0x42, giving the frame AA AA AA 96 69 00 03 41 00 42.
	  buf[data.length+7] = ChkSum(buf, 5, data.length+2);

	  return buf;
  }
  
  public static byte[] getCmdData(int cmd, byte[] param) {
	  
	  byte[] data = null;
	  
	  // Codes without a case, such as 7, leave data null. Every empty-payload case yields the same
	  // frame, ending 00 01 01.
	  switch(cmd) {
		  
	  case 4:
		  data = CmdData(new byte[] {});
		  break;
		  
	  case 5:
		  data = CmdData(new byte[] {});
		  break;
		  
	  case 6:
		  data = CmdData(new byte[] { (byte)0xa0, 0x03 });
		  break;
		  
	  case 8:
		  data = CmdData(new byte[] { 0x50, 0x00 });
		  break;
	  
	  case 9:
		  data = CmdData(new byte[] { 0x41, 0x00 });
		  break;
		  
	  case 11:
		  data = CmdData(new byte[] {});
		  break;
		  
	  case 12:
		  data = CmdData(new byte[] {});
		  break;
		  
	  case 13:
		  data = CmdData(new byte[] {});
		  break;
		  
	  case 15:
		  data = CmdData(new byte[] {});
		  break;

	  case 16:
		  data = CmdData(new byte[] { (byte)0x81, 0x01 });
		  break;
		  
	  case 20:
		  // Code 20 prefixes 0x42 to param. param is read only in this case, so other codes accept
		  // null.
		  byte[] buf = new byte[param.length + 1];
		  buf[0] = 0x42;
		  System.arraycopy(param, 0, buf, 1, param.length);
		  data = CmdData(buf);
		  break;

	  case 21:
		  data = CmdData(new byte[] { 0x43 });
		  break;

	  case 22:
		  data = CmdData(new byte[] { (byte)0xb0, 0x01 });
		  break;

	  case 23:
		  data = CmdData(new byte[] { (byte)0x80, 0x01 });
		  break;
	  }
	  
	  return data;
  }
}
