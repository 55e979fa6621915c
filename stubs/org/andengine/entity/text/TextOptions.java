// Stand-in for AndEngine's TextOptions: how a Text would lay out its lines (nothing is drawn, so only accepted).
package org.andengine.entity.text;

import org.andengine.util.HorizontalAlign;

public class TextOptions {
	public TextOptions(HorizontalAlign pHorizontalAlign) {
	}
}
