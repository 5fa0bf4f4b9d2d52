package com.cytalia.estate.bean;

/**
 * Single image entry; pictureUrl is the thumbnail URL, as the note below says.
 */
public class BuildingPicture {

	public String pictureType;
	public String pictureUrl;
	public String pictureUrlbig;
	
//	'图片类型','缩略图url'
	
}
