/*
 * Public-field holder for one firm's id, name, city and logo.
 */
package com.cytalia.estate.bean;

public class Firm {

	public String firmCity;
	public String firmName;
	public String firmId;
	public String firmLogo;
	
	//'公司id','公司名称','公司地址'
	
}
