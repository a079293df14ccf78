package com.telmerex.imusic.controller.app;

import android.content.Context;

import com.facebook.imagepipeline.core.ImagePipelineConfig;

/**
 * The one image pipeline configuration Fresco is initialised with.
 */
public class ImagePipelineConfigFactory {
	private static ImagePipelineConfig sImagePipelineConfig;

	public static ImagePipelineConfig getImagePipelineConfig(Context context) {
		if (sImagePipelineConfig == null) {
			sImagePipelineConfig = ImagePipelineConfig.newBuilder(context).build();
		}
		return sImagePipelineConfig;
	}
}
