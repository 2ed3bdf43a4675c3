/*
 * A textured layer whose texture comes from parentIndex and whose texture matrix is pushed to tag.
 */
package hl.productor.animation;

import hl.productor.shader.FxMaterialBase;

public class Layer {
	public BlendMode blendMode = BlendMode.Default;
	public int parentIndex = -999;
	public Vec2 anchor = new Vec2();
	public Vec2 scale = new Vec2(1.0f, 1.0f);
	public Mat4 transform = new Mat4();
	public FxMaterialBase tag = null;
	public Texture texture = null;
	public int useTexture = 1;
	
	/**
	 * Does nothing without a tag. The matrix is translate(anchor) times scale(scale), so texture
	 * coordinates are scaled first and then shifted.
	 */
	public void applyTransform() {
		if (tag != null) {
			transform.setIdentity();
			transform.translate(anchor);
			transform.scale(scale);
			tag.useProgram();
			tag.setTex0Matrix(transform);
			tag.setFlip(useTexture);
			if (texture != null){
				tag.bindMainTexture(texture);
			}
		}
	}

	/**
	 * A parentIndex of -1 takes layerTexture; -100 and -101 take sceneTexture and mTexture and set
	 * useTexture to 0. Any other value except -999 indexes sourceTextures and sets useTexture to
	 * 1. The default, -999, changes nothing.
	 */
	public void resolveTexture(Texture[] sourceTextures, Texture layerTexture, Texture sceneTexture, Texture mTexture){
		if(parentIndex==-1){
			texture = layerTexture;
		}else if(parentIndex==-100){
			texture = sceneTexture;
			useTexture = 0;
		}else if(parentIndex==-101){
			texture = mTexture;
			useTexture = 0;
		}else if(parentIndex!=-999){
			useTexture = 1;
			texture = sourceTextures[parentIndex];
		}
	}
}
