package unique.packagename.util.imageloader;

public class AppImageLoader {

	/** The shape avatars are drawn in. */
	public enum TypePhoto {
		CIRCLE, SQUARE
	}
}
