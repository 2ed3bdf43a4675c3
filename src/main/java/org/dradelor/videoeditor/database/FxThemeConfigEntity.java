/*
 * Serializable holder of three FxThemeSizeConfigEntity fields, each carrying a picture sequence,
 * plus particle and music config strings, with no logic.
 */
package org.dradelor.videoeditor.database;

import java.io.Serializable;

public class FxThemeConfigEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	public FxThemeSizeConfigEntity size1;
	public FxThemeSizeConfigEntity size16;
	public FxThemeSizeConfigEntity size4;
	public String particle;
	public String musicConfig;
}
