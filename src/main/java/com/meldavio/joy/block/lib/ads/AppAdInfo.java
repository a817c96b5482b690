/*
 * Mutable record for one advertised app, filled field by field by AdConfigParser. Its two check
 * methods decide whether the entry is kept for the list view or for the banner gallery.
 */
package com.meldavio.joy.block.lib.ads;

import android.text.TextUtils;

/**
 * App广告信息
 */
public class AppAdInfo  {
	// 通用属性
	public String linkUrl;// 链接地址
	// ads list的属性
	public String iconUrl;// 图标
	public String description;// 游戏介绍
	public String appName;// 游戏名
	public String packageName;// 包名
	public int versionCode;// 版本号
	public String category;// 类别
	/**
	 * Parsed from "weight", defaulting to 10 when absent or not positive.
	 */
	public int weight;
	// tp的属性
	public String adImageUrl;// 广告图片地址

	/**
	 * Built by AdConfigParser from the apps base URL, either from "dlink" or from an image or icon
	 * file name.
	 */
	public String downloadUrl;
	public boolean downloadEnabled;

	/**
	 * 列表Ads必须包含的属性
	 */
	public boolean isCompleteForList() {
		// List entries need a link, name, package and icon; description and category are optional.
		if (TextUtils.isEmpty(linkUrl) || TextUtils.isEmpty(appName) ||  TextUtils.isEmpty(packageName) || TextUtils.isEmpty(iconUrl)) {
			return false;
		}
		return true;
	}

	/**
	 * Banner广告条所需的内容
	 */
	public boolean isValidForBanner() {
		// Banner entries need a link, an ad image and a package name, and the package name can
		// only come from a market link.
		if (TextUtils.isEmpty(linkUrl) || TextUtils.isEmpty(adImageUrl) || TextUtils.isEmpty(packageName)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// The output leaves out category and downloadEnabled.
		StringBuilder sb = new StringBuilder();
		sb.append("{").append("icon=").append(iconUrl).append(",");
		sb.append("desc=").append(description).append(",");
		sb.append("name=").append(appName).append(",");
		sb.append("pname=").append(packageName).append(",");
		sb.append("url=").append(linkUrl).append(",");
		sb.append("version=").append(versionCode).append(",");
		sb.append("adimg=").append(adImageUrl).append(",");
		sb.append("dlink=").append(downloadUrl).append(",");
		sb.append("weight=").append(weight);
		sb.append("}");
		return sb.toString();
	}
}
