/*
 * Holds one relative of a customer as four text fields, id, name, relative and phone, with plain
 * accessors and no checks.
 */
package com.cytalia.estate.bean;

/**
 * 客户的亲属
 */
public class Relative {

	/**
	 * The id is text, not a number.
	 */
	private String id;
	private String name;
	private String relative;
	private String phone;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRelative() {
		return relative;
	}

	public void setRelative(String relative) {
		this.relative = relative;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
