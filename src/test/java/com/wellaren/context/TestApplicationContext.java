package com.wellaren.context;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;

/**
 * The app under Robolectric, on the JVM: it has no native library folder, and Fresco's native
 * code can't load, so its images go through Java memory instead.
 */
public class TestApplicationContext extends ApplicationContext {
	@Override
	public void onCreate() {
		getApplicationInfo().nativeLibraryDir = System.getProperty("java.io.tmpdir");
		super.onCreate();
		Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
				.setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
				.experiment().setNativeCodeDisabled(true).build());
	}
}
