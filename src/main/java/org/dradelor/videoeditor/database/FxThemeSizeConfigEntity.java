/*
 * Serializable holder for one sequence of picture names, with no logic.
 */
package org.dradelor.videoeditor.database;

import java.io.Serializable;

public class FxThemeSizeConfigEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	public String[] picSequence;
}
