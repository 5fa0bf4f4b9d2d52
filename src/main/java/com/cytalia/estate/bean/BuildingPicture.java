/*
 * Serializable holder for one building picture, its type and two URLs.
 */
package com.cytalia.estate.bean;

import java.io.Serializable;

public class BuildingPicture implements Serializable {

	public String pictureType;
	public String pictureUrl;
	public String pictureUrlbig;
	
//	'图片类型','缩略图url'
	
}
