package com.ab.activity.listener;

import java.util.List;

/**
 * 选图结果：所选图片的文件路径.
 */
public interface ImageListener {
	void allImages(List<String> paths);
}
