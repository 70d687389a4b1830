/*
 * Lifecycle callbacks for a screen: show, hide, load, per-frame update and render, pause and
 * release.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// 场景接口：闪屏、主菜单和游戏场景都实现它，由 Display 切换和驱动
public interface Screen {
	void onHide();

	void onShow();

	void load();

	void update();

	void render(Graphics g);

	void onPause();

	void release();
}
