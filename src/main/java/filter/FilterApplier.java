/*
 * Shares its simple name with imaging.FilterApplier, so a class using both must qualify one. The
 * loader is a process-wide singleton, so this one setup serves every screen.
 */
package filter;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Readies the image loader that shows the editor's frame thumbnails and frame results. Called once
 * at start with the application context; a later call leaves the first configuration in place.
 */
public final class FilterApplier {

	private FilterApplier() {
	}

	public static void apply(Context context) {
		ImageLoader loader = ImageLoader.getInstance();
		if (!loader.isInited())
			loader.init(ImageLoaderConfiguration.createDefault(context));
	}
}
