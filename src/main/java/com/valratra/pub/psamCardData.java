/*
 * Plain holder of public fields with no constructor or methods, so every array stays null until a
 * caller assigns it. The fields cover card identity and version, server and upgrade addresses with
 * their ports, user and service details, modification records, and backup copies of the contact
 * and port settings.
 */
package com.valratra.pub;

public class psamCardData 
{  
  	public byte[]		psam_id;
  	public byte[] 	version;  //版本 
  	public byte[]		FSK_tel;
  	public short 	  	master_recvport;
  	public byte[]   	master_ip;
  	public short    	upgrade_recvport;
  	public byte[]      	upgrade_ip;
  	public short 	  	master_sendport;
  	public short    	upgrade_sendport;
  	public byte[]     upgrade_ipbak;  	
  	
  	/**
  	 * User, service and modification fields follow. The "_bak" fields below mirror the primary FSK
  	 * number, IP, ports and SMSC.
  	 */
  	public byte type;
  	public byte[] user;
  	public byte[] user_addr;
  	public byte[] user_tel;
  	public byte[] service_id;
  	public byte[] service_name;
  	public byte[] service_tel;
  	public byte[] service_addr;
  	public byte[] binding_no;
  	public byte[] password;
  	public byte[] apn;
  	public byte[] agent_name;
  	public byte[] date;
  	public byte[] modify_date;
  	public byte[] modify_txt;
  	public byte[] modify_name;
  	public byte[] SMSC;
  	public byte[] master_ip_bak;
  	public byte[] FSK_tel_bak;
  	public short master_recvport_bak;
  	public short master_sendport_bak;
  	public short upgrade_recvport_bak;
  	public short upgrade_sendport_bak;
  	public byte[]  SMSC_bak;
}
