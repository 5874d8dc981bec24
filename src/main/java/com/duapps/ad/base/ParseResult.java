package com.duapps.ad.base;

/**
 * 解析结果结构体
 */
public class ParseResult {

	/** preclick解析失败，结果未知 */
	public static final int TYPE_NONE = 0;
	/** 解析中或者推广应用被下架 */
	public static final int TYPE_TCTP = 1;
	/** 业务直接调开发市场 */
	public static final int TYPE_TCTB = 2;
	/** 解析出错 */
	public static final int TYPE_ERR = 3;

	/**
	 * id与ad对象保持一致
	 */
	public int id;

	/**
	 * 包名
	 */
	public String pkg;

	/**
	 * 原始的playurl
	 */
	public String url;

	/**
	 * 代表最终的跳转结果(跳googleplayurl或者跳发市场)
	 */
	public String parseUrl;

	/**
	 * 解析结果类型
	 */
	public int type = TYPE_NONE;

	public long timestamp;
}
