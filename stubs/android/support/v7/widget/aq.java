// Stand-in for the support library's PopupMenu under the obfuscated name the code uses (aq, its listener b_2); hands on to PopupMenu.
package android.support.v7.widget;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

public class aq {

	/** The listener told of the item the user picked. */
	public interface b_2 {
		boolean a(MenuItem item);
	}

	private final PopupMenu popupMenu;

	public aq(Context context, View anchor, int gravity) {
		popupMenu = new PopupMenu(context, anchor, gravity);
	}

	/** The menu to add items to. */
	public Menu a() {
		return popupMenu.getMenu();
	}

	public void a(final b_2 listener) {
		popupMenu.setOnMenuItemClickListener(listener == null ? null : new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				return listener.a(item);
			}
		});
	}

	/** Shows the menu. */
	public void c() {
		popupMenu.show();
	}

	public void d() {
		popupMenu.dismiss();
	}
}
