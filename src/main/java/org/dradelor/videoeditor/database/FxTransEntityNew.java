/*
 * Serializable record for one transition effect: its id, duration defaulting to
 * DEFAULT_TRANS_TIME, theme flag, effect path and mode. toString lists every instance field except
 * index.
 */
package org.dradelor.videoeditor.database;

import java.io.Serializable;

public class FxTransEntityNew implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final float DEFAULT_TRANS_TIME = 1.0f; 
	
	public int index = -1;
	
	public int transId = -1; //效果的Id
	
	public float duration = DEFAULT_TRANS_TIME;  //时长
	
	public boolean isTheme = false;
	
	public String effectPath = null; //效果路径
		
	public int effectMode;

	@Override
	public String toString() {

        return "FxTransEntity Object Info:\n" +
                "transId:" + this.transId + "\n" +
                "duration:" + this.duration + "\n" +
                "isTheme:" + this.isTheme + "\n" +
                "effectPath:" + this.effectPath + "\n" +
                "effectMode:" + this.effectMode + "\n";
	}
}
