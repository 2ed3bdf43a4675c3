/*
 * Builds a theme from an FxTitleEntity. The constructor turns each picSequence file name into an
 * FxPictureEntity and, when a particle image is named, sets up an FxParticleGroup with its shader
 * paths and particle config. themeInit then prepares every picture's texture, and getCycleTime
 * derives the loop length from the picture times.
 */
package org.dradelor.videoeditor.database;

import java.io.File;
import java.util.Vector;

public class FxThemeEntity {
	private Vector<FxPictureEntity> pictures;
	private float cycleTime = 0.0f;
	private FxParticleGroup particleGroup;

	public FxThemeEntity(FxTitleEntity titleSelected)
	{
		particleGroup = null;
		pictures = new Vector<FxPictureEntity>();
		loadTitleResources(titleSelected);
	}

	public Vector<FxPictureEntity> getPictures() {
		return pictures;
	}

	public void setPictures(Vector<FxPictureEntity> pictures) {
		this.pictures = pictures;
	}

	public FxParticleGroup getParticleGroup() {
		return particleGroup;
	}

	/**
	 * Throws NullPointerException when the title named no particle image, because particleGroup
	 * then stays null.
	 */
	public FxParticleGroup.Mode getParticleMode() {
		return particleGroup.getParticleMode();
	}
	public float getCycleTime()
	{
		// Treats the gap between the first two times as the spacing for all pictures and needs at
		// least two: times 0.0 and 0.5 with 4 pictures give 0.5 * 4 = 2.0.
		cycleTime = (pictures.get(1).getTime()-pictures.get(0).getTime())*pictures.size();
		return cycleTime;
	}

	public void themeInit()
	{
		for (FxPictureEntity pictureEntity : pictures)
		{
			pictureEntity.renderPrepare();
		}
	}

	public void setPictureEntity(Vector<FxPictureEntity> pictureEntities)
	{
		this.pictures =pictureEntities;
	}
	public boolean loadTitleResources(FxTitleEntity fxTheme) {
		boolean start = false;
		String[] strings = fxTheme.picSequence;
		if (strings != null && strings.length > 0) {
			for (String path : strings) {
				// The name before the last dot must parse as a float: "1.5.png" gives time 1.5. A
				// name without a dot makes substring throw.
				float frameTime = Float.valueOf(path.substring(0, path.lastIndexOf(".")));
				// No separator is added between themeFilePath and foldSize, so the path is
				// themeFilePath, foldSize as a number, a separator, then the file name.
				FxPictureEntity picture = new FxPictureEntity(fxTheme.themeFilePath + fxTheme.foldSize + File.separator + path, frameTime, path);
				pictures.add(picture);
			}

			if (fxTheme.particle != null && !fxTheme.particle.equals("")) {
				particleGroup = new FxParticleGroup(fxTheme.particle);
				particleGroup.setParticleVS(fxTheme.particleVS);
				particleGroup.setParticleFS(fxTheme.particleFS);
				particleGroup.produceParticles(fxTheme.particleConfigPath);
				particleGroup.setMoveFactorDirectionControl(fxTheme.moveFactorDirectionControl);
			}

			return true;
		}

		return start;
	}
}
