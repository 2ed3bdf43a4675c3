/*
 * create reads the theme's xml through ThemeParser, and link attaches each render item to its
 * layer and mesh and gives each layer a material from a shared Bundle2. Each frame, renderAtTime
 * reloads the theme if the aspect changed and maps the effect time to theme time with themeTime.
 * animate then sets each item's transform from its curves, the screen's node tree is drawn, and
 * the visible items are drawn in sorted order, each with its layer's material, colour, mask and
 * blend function. screenMatrix combines the screen or camera matrices with the subtitle placement.
 * The input frames are wrapped by texture id on every frame, and the theme's own textures are
 * freed by release or after a reload.
 */
package hl.productor.animation;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLES20;
import android.opengl.Matrix;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.Arrays;

import hl.productor.fxlib.FxEffect;
import hl.productor.fxlib.FxFrame;
import hl.productor.shader.FxMaterialBase;
import hl.productor.theme.node.ColorNode;
import hl.productor.theme.node.ColorTintNode;
import hl.productor.theme.node.PlainNode;
import hl.productor.theme.node.SpriteNode;
import hl.productor.theme.node.TextureNode;

/**
 * A theme effect read by ThemeParser from a theme folder (or its xml file): the sprites of its
 * screen's node tree and the objects of its screen, moved by their curves, drawn with their layers
 * over the input pictures. Mode 0 plays it as an effect or transition over the node time; modes 1
 * and 3 play it as a subtitle over the duration given to createSolidTexture, placed by offset,
 * rotation and scale on a canvas of the size given to setSize.
 */
public class VideoTheme extends FxEffect {
	String path;
	float aspectRatio;
	int mode;
	ThemeParser data = null;
	/**
	 * Set by setAspectRatio; renderAtTime clears it and reloads before drawing.
	 */
	boolean reloadPending = false;
	/**
	 * Shared materials, created once and kept across reloads, because link builds the bundle only
	 * when it is null.
	 */
	Bundle2 bundle = null;

	/**
	 * The canvas size, in the same units as the offset; while either side is 0, screenMatrix
	 * applies no subtitle placement.
	 */
	float canvasWidth = 0;
	float canvasHeight = 0;
	float offsetX = 0;
	float offsetY = 0;
	float rotation = 0;
	float scale = 1.0f;
	boolean subtitleEnd = false;
	float subtitleDuration = 0;
	/**
	 * Null until createSolidTexture runs; release sets it back to null.
	 */
	Texture solidTexture = null;
	/**
	 * These two hold only the input frames' texture ids, set by wrap on every frame.
	 */
	Texture sceneTexture = new Texture();
	Texture secondTexture = new Texture();

	VideoTheme(String path, float aspectRatio, int mode) {
		this.path = path;
		this.aspectRatio = aspectRatio;
		this.mode = mode;
	}

	/**
	 * The theme at path for screens of the given aspect (width / height; 0 or less takes every
	 * screen), or null when it can't be read.
	 */
	public static VideoTheme create(String path, float aspectRatio, int mode) {
		VideoTheme theme = new VideoTheme(path, aspectRatio, mode);
		// Null when no xml file is found, when the parser fails, or when it finds no screens.
		if (!theme.load()) {
			return null;
		}
		return theme;
	}

	public static VideoTheme create(String path, int mode) {
		return create(path, -1f, mode);
	}

	/**
	 * The xml file of a theme: the path itself, or the first xml file (by name) in the folder.
	 */
	static String themeFile(String path) {
		File file = new File(path);
		if (!file.isDirectory()) {
			return path;
		}
		// list returns null when the folder cannot be read.
		String[] names = file.list();
		if (names == null) {
			return null;
		}
		// Sorted so the pick does not depend on listing order: a.xml wins over b.xml. The suffix
		// check ignores case.
		Arrays.sort(names);
		for (String name : names) {
			if (name.toLowerCase().endsWith(".xml")) {
				return new File(file, name).getPath();
			}
		}
		return null;
	}

	boolean load() {
		String file = themeFile(path);
		if (file == null) {
			return false;
		}
		ThemeParser parser = new ThemeParser();
		// Set before load so the parser has the aspect while it reads the screens.
		parser.screenAspect = aspectRatio;
		if (!parser.load(file, 0) || parser.screens == null) {
			return false;
		}
		// Linked and assigned only on success, so a failed load leaves the earlier data in place.
		link(parser);
		data = parser;
		return true;
	}

	/**
	 * Points each object at its layer and mesh, and each layer at the material for its blend mode.
	 */
	void link(ThemeParser parser) {
		if (bundle == null) {
			bundle = new Bundle2();
		}
		if (parser.materials != null) {
			for (Layer layer : parser.materials) {
				if (layer == null) {
					continue;
				}
				// A sprite with a texture slot gets bundle.mesh, one without gets bundle.timeline;
				// a layer of any other type keeps whatever tag it had.
				if (layer instanceof SpriteNode) {
					layer.tag = ((SpriteNode) layer).textureIndex >= 0 ? bundle.mesh : bundle.timeline;
				} else if (layer instanceof ColorTintNode) {
					layer.tag = bundle.motion;
				} else if (layer instanceof ColorNode) {
					layer.tag = bundle.easing;
				} else if (layer instanceof TextureNode) {
					layer.tag = bundle.camera;
				} else if (layer instanceof PlainNode) {
					layer.tag = bundle.sprite;
				}
			}
		}
		for (Clip screen : parser.screens) {
			if (screen.items == null) {
				continue;
			}
			for (RenderItem item : screen.items) {
				// A negative or out-of-range index leaves that field as it was; animate hides any
				// item whose layer or mesh is null.
				if (parser.materials != null && item.layerIndex >= 0 && item.layerIndex < parser.materials.length) {
					item.layer = parser.materials[item.layerIndex];
				}
				if (parser.meshes != null && item.meshIndex >= 0 && item.meshIndex < parser.meshes.length) {
					item.mesh = parser.meshes[item.meshIndex];
				}
			}
		}
	}

	public float getAspectRatio() {
		return aspectRatio;
	}

	/**
	 * A new aspect picks other screens: the theme is read again before it is next drawn.
	 */
	public void setAspectRatio(float aspectRatio) {
		// An equal value does nothing, so repeated calls do not force a reload.
		if (this.aspectRatio != aspectRatio) {
			this.aspectRatio = aspectRatio;
			reloadPending = true;
		}
	}

	public float getDuration() {
		return data == null ? 0 : data.duration;
	}

	public void setMode(int mode) {
		// Takes effect at the next themeTime and screenMatrix call.
		this.mode = mode;
	}

	public void setSize(float width, float height) {
		canvasWidth = width;
		canvasHeight = height;
	}

	/**
	 * Sets how long a subtitle shows, and makes the plain white texture layers fall back on when
	 * they have no picture.
	 */
	public void createSolidTexture(float duration) {
		subtitleDuration = duration;
		// The bitmap is built only once; later calls change only the duration.
		if (solidTexture == null) {
			solidTexture = new Texture();
			solidTexture.bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
			solidTexture.bitmap.eraseColor(Color.WHITE);
		}
	}

	public void setRotation(float degrees) {
		rotation = degrees;
	}

	public void setOffset(float x, float y) {
		offsetX = x;
		offsetY = y;
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	/**
	 * When set, a subtitle plays its closing part from the time given.
	 */
	public void setSubtitleEnd(boolean end) {
		subtitleEnd = end;
	}

	/**
	 * The theme's own time for a time in the effect. An effect plays once and holds its last
	 * frame, or loops with play mode 1. A subtitle plays its opening up to subtitleStart, then
	 * holds there (subtitle mode 1 loops the middle part) until its closing part ends with the
	 * subtitle's duration.
	 */
	public float themeTime(float time) {
		ThemeParser d = data;
		// Without a loaded theme or a positive duration, time passes through unchanged.
		if (d == null || d.duration <= 0) {
			return time;
		}
		if (mode == 0) {
			if (d.playMode == 1) {
				// Play mode 1 loops: with duration 4, time 9 maps to 1.
				return time % d.duration;
			}
			// Clamped, so times past the end hold the last frame.
			return Math.min(time, d.duration);
		}
		if (subtitleEnd) {
			// Time is counted from the start of the closing part: with subtitleEnd 4 and duration
			// 5, time 0.5 maps to 4.5, and anything from 1 on maps to 5.
			return Math.min(d.subtitleEnd + Math.max(time, 0), d.duration);
		}
		// Length of the closing part. With duration 5, subtitleStart 1, subtitleEnd 4 and a
		// subtitle duration of 10, closing is 1, so times after 9 play the close: time 9.5 maps to
		// 4.5.
		float closing = d.duration - d.subtitleEnd;
		if (subtitleDuration > 0 && time > subtitleDuration - closing) {
			return Math.min(d.subtitleEnd + time - (subtitleDuration - closing), d.duration);
		}
		if (time < d.subtitleStart) {
			// The opening plays as is: time 0.5 maps to 0.5.
			return time;
		}
		float middle = d.subtitleEnd - d.subtitleStart;
		if (d.subtitleMode == 1 && middle > 0) {
			// Subtitle mode 1 loops the middle part: with middle 3, time 5 maps to 1 + (4 % 3) =
			// 2.
			return d.subtitleStart + (time - d.subtitleStart) % middle;
		}
		// Otherwise the theme holds at subtitleStart, so time 5 maps to 1.
		return d.subtitleStart;
	}

	/**
	 * Moves every object of the drawn screen to where its curves put it at the theme time t, and
	 * returns that screen (null before the theme is read).
	 */
	public Clip animate(float t) {
		if (data == null || data.screens == null) {
			return null;
		}
		// Only the first screen is animated and drawn.
		Clip screen = data.screens[0];
		if (screen.items == null) {
			return screen;
		}
		// 30 frames per second when the theme gives no rate; sample uses it to turn time into
		// keyframe positions.
		float fps = data.frameRate > 0 ? data.frameRate : 30f;
		for (RenderItem item : screen.items) {
			if (item.curves != null) {
				for (Curve curve : item.curves) {
					// A curve without values leaves its property as earlier frames or the parser
					// set it.
					if (curve.values == null || curve.values.length == 0) {
						continue;
					}
					float v = curve.sample(t, fps);
					// Each curve writes one property: SpritePosition drives spin, ColorR drives
					// tint (applied later to all three colour channels), and ColorA drives
					// opacity; other types are ignored.
					switch (curve.type) {
						case PositionX: item.position.x = v; break;
						case PositionY: item.position.y = v; break;
						case PositionZ: item.position.z = v; break;
						case RotationX: item.rotation.x = v; break;
						case RotationY: item.rotation.y = v; break;
						case RotationZ: item.rotation.z = v; break;
						case RotationW: item.rotation.w = v; break;
						case ScaleX: item.scale.x = v; break;
						case ScaleY: item.scale.y = v; break;
						case ScaleZ: item.scale.z = v; break;
						case SpritePosition: item.spin = v; break;
						case ColorR: item.tint = v; break;
						case ColorA: item.opacity = v; break;
						default: break;
					}
				}
			}
			// Rebuilt after all curves are applied, so the matrix reflects their final values.
			item.updateMatrix();
			item.sortKey = item.position.z;
			// An item is visible only with positive opacity and with both the mesh and the layer
			// linked.
			item.visible = item.opacity > 0 && item.mesh != null && item.layer != null;
		}
		return screen;
	}

	/**
	 * The matrix that takes an object's model space to the screen: projection, view and object,
	 * with a subtitle's own placement on the canvas applied last.
	 */
	public Mat4 objectMatrix(Clip screen, RenderItem item) {
		return screenMatrix(screen, item.matrix);
	}

	Mat4 screenMatrix(Clip screen, Mat4 model) {
		// The screen's fromMatrix serves as projection and its toMatrix as view; each one that is
		// missing falls back on the camera's endMatrix or startMatrix.
		Mat4 projection = screen.fromMatrix;
		Mat4 view = screen.toMatrix;
		if (projection == null && data.camera != null) {
			projection = data.camera.endMatrix;
		}
		if (view == null && data.camera != null) {
			view = data.camera.startMatrix;
		}
		// The result is projection times view times model, and a matrix that is still missing is
		// skipped.
		Mat4 m = model;
		if (view != null) {
			m = Mat4.multiply(view, m);
		}
		if (projection != null) {
			m = Mat4.multiply(projection, m);
		}
		if (mode != 0 && canvasWidth > 0 && canvasHeight > 0) {
			Mat4 place = new Mat4();
			// Maps the canvas point to device coordinates, with y flipped so the top is +1: on a
			// 1000 by 500 canvas, offset (750, 125) gives (0.5, 0.5).
			place.translate(new Vec2(offsetX / canvasWidth * 2.0f - 1.0f, 1.0f - offsetY / canvasHeight * 2.0f));
			// The angle is negated so that positive degrees turn clockwise on screen, where y
			// points up.
			Matrix.rotateM(place.values, 0, -rotation, 0, 0, 1);
			place.scale(new Vec2(scale, scale));
			// Multiplied on the left, so the object is scaled, then rotated, then moved to the
			// offset, after projection.
			m = Mat4.multiply(place, m);
		}
		return m;
	}

	/**
	 * Draws the sprites of a node tree, each placed by its node's matrix under its parents' and
	 * tinted by the node's colour, from its start time on. Returns how many it drew.
	 */
	int drawNode(SceneNode node, Mat4 parent, Clip screen, float t) {
		if (node == null) {
			return 0;
		}
		// The node's matrix goes under its parent's; a node without one inherits the parent's, and
		// a result that is still null is drawn with the identity.
		Mat4 m = node.matrix == null ? parent : (parent == null ? node.matrix : Mat4.multiply(parent, node.matrix));
		int drawn = 0;
		// The node's zOrder serves as its start time: the node draws only once t reaches it.
		if (node.meshData != null && node.meshData.vertices != null && t >= node.zOrder) {
			FxMaterialBase material = bundle.timeline;
			material.useProgram();
			material.setTex0Matrix(new Mat4());
			material.setFlip(1);
			// A node without its own texture draws the first input frame.
			material.bindMainTexture(node.meshData.texture != null ? node.meshData.texture : sceneTexture);
			material.setMvp(screenMatrix(screen, m == null ? new Mat4() : m));
			material.setColor(node.rotation);
			GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			drawMesh(node.meshData.vertices, node.meshData.texCoords, node.meshData.indices);
			material.unbind();
			drawn++;
		}
		if (node.children != null) {
			for (SceneNode child : node.children) {
				// Children draw after their parent, using the parent's combined matrix.
				drawn += drawNode(child, m, screen, t);
			}
		}
		return drawn;
	}

	@Override
	protected void drawFrame(float time) {
		// Frame drawing and setTime share one path.
		renderAtTime(time);
	}

	public void setTime(float time) {
		renderAtTime(time);
	}

	/**
	 * Draws the theme at the given effect time over the bound target.
	 */
	public void renderAtTime(float time) {
		if (reloadPending) {
			reloadPending = false;
			ThemeParser old = data;
			// The old textures are freed only when a new load succeeded and replaced data; a
			// failed reload keeps drawing the old theme and is not retried, because the flag was
			// already cleared.
			if (load() && old != null && old != data) {
				releaseTextures(old);
			}
		}
		if (data == null) {
			return;
		}
		data.resolve();
		if (solidTexture != null) {
			solidTexture.upload();
		}
		// Input frames 0 and 1 are rewrapped on every frame; a missing frame gives id -1.
		wrap(sceneTexture, textures[0]);
		wrap(secondTexture, textures[1]);

		// Curves run on theme time, while the materials below receive the raw effect time.
		float t = themeTime(time);
		Clip screen = animate(t);
		if (screen == null) {
			return;
		}
		// Blending stays on for the node tree and the items, and is turned off on both return
		// paths after this point.
		GLES20.glEnable(GLES20.GL_BLEND);
		drawNode(screen.root, null, screen, t);
		if (screen.items == null) {
			GLES20.glDisable(GLES20.GL_BLEND);
			return;
		}
		// Sorted on a copy, so the screen's item order stays as parsed.
		RenderItem[] items = screen.items.clone();
		Arrays.sort(items);
		for (RenderItem item : items) {
			// visible already guarantees a layer, so only items whose layer has no material are
			// skipped here.
			if (!item.visible || item.layer.tag == null) {
				continue;
			}
			Layer layer = item.layer;
			// The solid white texture once createSolidTexture has run, otherwise the first input
			// frame.
			Texture fallback = solidTexture != null ? solidTexture : sceneTexture;
			layer.resolveTexture(data.textures, fallback, sceneTexture, secondTexture);
			if (layer.texture == null) {
				layer.texture = fallback;
			}
			layer.applyTransform();
			FxMaterialBase material = layer.tag;
			material.setMvp(objectMatrix(screen, item));
			material.setTime(time);
			material.setDuration(data.duration);
			Color2 color = layerColor(layer);
			// Layer colour times tint on RGB and times opacity on alpha: colour (1, 0.5, 0.5, 1)
			// with tint 0.5 and opacity 0.8 gives (0.5, 0.25, 0.25, 0.8).
			material.setColor(new Color2(color.x * item.tint, color.y * item.tint, color.z * item.tint, color.w * item.opacity));
			Texture mask = maskTexture(layer);
			if (mask != null) {
				material.bindMaskTexture(mask);
			}
			// ColorNode adds to the destination, ColorTintNode multiplies the destination by the
			// source colour, and every other layer uses ordinary alpha blending.
			if (layer instanceof ColorNode) {
				GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE);
			} else if (layer instanceof ColorTintNode) {
				GLES20.glBlendFunc(GLES20.GL_DST_COLOR, GLES20.GL_ZERO);
			} else {
				GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			}
			drawMesh(item.mesh.vertices, item.mesh.texCoords, item.mesh.indices);
			material.unbind();
		}
		GLES20.glDisable(GLES20.GL_BLEND);
	}

	static Color2 layerColor(Layer layer) {
		if (layer instanceof SpriteNode) return ((SpriteNode) layer).color;
		if (layer instanceof ColorTintNode) return ((ColorTintNode) layer).color;
		if (layer instanceof ColorNode) return ((ColorNode) layer).color;
		if (layer instanceof TextureNode) return ((TextureNode) layer).color;
		if (layer instanceof PlainNode) return ((PlainNode) layer).color;
		// Other layer types get opaque white, which leaves tint and opacity as the only factors.
		return new Color2(1, 1, 1, 1);
	}

	Texture maskTexture(Layer layer) {
		int slot = -1;
		if (layer instanceof SpriteNode) {
			slot = ((SpriteNode) layer).textureIndex;
		} else if (layer instanceof TextureNode) {
			slot = ((TextureNode) layer).textureIndex;
		}
		// Only sprite and texture layers can have a mask: the first theme texture whose slot
		// equals the layer's textureIndex. A negative index or an empty texture list binds none.
		if (slot < 0 || data.textures == null) {
			return null;
		}
		for (Texture texture : data.textures) {
			if (texture.slot == slot) {
				return texture;
			}
		}
		return null;
	}

	static void wrap(Texture holder, FxFrame frame) {
		// Only the id is copied; no GL call is made here.
		holder.textureId = frame == null ? -1 : frame.getTextureId();
	}

	static void drawMesh(FloatBuffer vertices, FloatBuffer texCoords, IntBuffer indices) {
		if (vertices == null) {
			return;
		}
		// Rewound because glVertexAttribPointer reads from the buffer's current position.
		vertices.position(0);
		GLES20.glEnableVertexAttribArray(1);
		// Positions feed attribute 1 as three floats per vertex, and texture coordinates feed
		// attribute 2 as two.
		GLES20.glVertexAttribPointer(1, 3, GLES20.GL_FLOAT, false, 0, vertices);
		if (texCoords != null) {
			texCoords.position(0);
			GLES20.glEnableVertexAttribArray(2);
			GLES20.glVertexAttribPointer(2, 2, GLES20.GL_FLOAT, false, 0, texCoords);
		}
		if (indices != null) {
			ShortBuffer shorts = shortIndices(indices);
			GLES20.glDrawElements(GLES20.GL_TRIANGLES, shorts.capacity(), GLES20.GL_UNSIGNED_SHORT, shorts);
		} else {
			// Without indices, every vertex is drawn in groups of three: 18 floats make 6
			// vertices, which make 2 triangles.
			GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, vertices.capacity() / 3);
		}
		GLES20.glDisableVertexAttribArray(1);
		GLES20.glDisableVertexAttribArray(2);
	}

	/**
	 * GLES 2 draws 16-bit indices; the theme's indices are read as ints.
	 */
	static ShortBuffer shortIndices(IntBuffer indices) {
		int n = indices.capacity();
		// A direct buffer in native byte order, as GL needs for arrays passed from the client
		// side.
		ShortBuffer buffer = ByteBuffer.allocateDirect(n * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
		for (int i = 0; i < n; i++) {
			// The cast keeps the low 16 bits, and GL_UNSIGNED_SHORT reads them back as 0..65535:
			// 40000 becomes -25536 as a short and is drawn as 40000.
			buffer.put(i, (short) indices.get(i));
		}
		buffer.position(0);
		return buffer;
	}

	static void releaseTextures(ThemeParser parser) {
		if (parser.textures != null) {
			for (Texture texture : parser.textures) {
				texture.release();
			}
		}
	}

	/**
	 * Frees the theme's textures; they are deleted on the GL thread by Texture.releaseAll.
	 */
	public void release() {
		if (data != null) {
			releaseTextures(data);
		}
		if (solidTexture != null) {
			solidTexture.release();
			// Cleared so that a later createSolidTexture builds a fresh bitmap.
			solidTexture = null;
		}
	}

	@Override
	public void setShaderParam(String name, String value) {
	}
}
