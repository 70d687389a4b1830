package unnamed;

// 全局开关：flags[5] 非 0 时小游戏全部开启；locked 为 true 时传送门不起作用
final class Settings {
	/**
	 * Six switch bytes; index 5 is the one the note above describes.
	 */
	static byte[] flags = new byte[6];
	static boolean locked;
}
