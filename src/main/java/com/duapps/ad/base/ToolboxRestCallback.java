package com.duapps.ad.base;

/**
 * 异步请求回调
 *
 * @param <T> 结果内容的类型
 */
public interface ToolboxRestCallback<T> {

	/**
	 * 异步请求开始时调用
	 */
	public void onStart();

	/**
	 * 请求失败
	 * 
	 * @param errorCode 错误码
	 * @param msg 错误信息
	 */
	public void onFail(int errorCode, String msg);

	/**
	 * 请求成功
	 * 
	 * @param resultCode 结果码
	 * @param resultBean 结果内容
	 */
	public void onSuccess(int resultCode, T resultBean);
}
