/*
 * Loads an animation theme from an XML file into textures, sprite meshes, GPU meshes, materials, a
 * camera, timing values and screens that hold render items and a scene-node tree. load walks the
 * top-level tags and hands the one XmlPullParser to a section parser, which reads events up to its
 * own closing tag and returns, so load resumes right after that section. parseNode looks up
 * sprites and animations already held in fields, so those must be filled before screens are
 * parsed. resolve must run after load: it uploads the textures and links each sprite to its
 * texture.
 */
package hl.productor.animation;

import android.opengl.GLES30;
import android.opengl.Matrix;

import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import com.syvirel.lyricalvideomaker.tool.DebugLog;
import hl.productor.theme.node.ColorNode;
import hl.productor.theme.node.ColorTintNode;
import hl.productor.theme.node.PlainNode;
import hl.productor.theme.node.SpriteNode;
import hl.productor.theme.node.TextureNode;

/**
 * Holds all parsed theme data in package-visible fields that load fills and resolve completes; the
 * public fields carry scene timing and the screen-aspect filter.
 */
public class ThemeParser {
	static String TAG = "ThemeData";
	
	/**
	 * Set by load to the theme file's parent folder; each texture's file attribute is taken
	 * relative to it.
	 */
	String basePath = "";
	Keyframe camera = null;
	Texture[] textures = null;
	MeshData[] sprites = null;
	Clip[] screens = null;
	AnimationTag[] animations = null;
	MeshBuffers[] meshes = null;
	Layer[] materials = null;
	
	/**
	 * Set before any work in resolve, so a second call returns at once even if the first one
	 * threw.
	 */
	boolean loaded = false;

	
	/**
	 * Uploads every texture, then gives each sprite the texture whose slot (its id attribute)
	 * equals the sprite's count (its texture attribute). If several textures share a slot, the
	 * last one in the array wins; a sprite with no match keeps whatever texture it already had.
	 */
	public void resolve() {
		if (loaded)
			return;
		
		loaded = true;
		if (textures != null) {
			for (Texture texture: textures)
				texture.upload();
		}
		if (sprites != null && textures != null) {
			for (MeshData mesh: sprites) {
				for (Texture texture: textures)
					if (mesh.count == texture.slot) {
						mesh.texture = texture;
					}
			}
		}
	}
	
	/**
	 * Overwritten from the scene tag by load; a missing attribute there yields 0, because
	 * getFloatAttribute returns 0 when the attribute is absent.
	 */
	public float duration = 0f;
	public float frameRate = 60f;
	public int playMode = 0;
	public float subtitleStart = 0f;
	public float subtitleEnd = 0f;
	public int subtitleMode = 0;
	/**
	 * Aspect ratio used by parseScreen to filter screens; the default -1, or any value of 0 or
	 * less, turns filtering off.
	 */
	public float screenAspect = -1f;
	
	/**
	 * Reads only the attributes of the current material start tag and does not advance the parser.
	 * An unknown shader returns null. For the texture, multiply and additive shaders, offset,
	 * scale and color are required: a missing one is read as an empty string, parseFloats throws,
	 * and parseMaterials stops collecting.
	 */
	Layer parseMaterial(XmlPullParser parser) {
		String shader = getStringAttribute(parser, "shader");
		Layer layer = null;
		if (shader.equalsIgnoreCase("texture")) {
			SpriteNode node = new SpriteNode();
			node.blendMode = BlendMode.Texture;
			node.parentIndex = getIntAttribute(parser, "texture_id");
			float[] values = parseFloats(getStringAttribute(parser, "offset"));
			node.anchor.x = values[0];
			node.anchor.y = values[1];
			values = parseFloats(getStringAttribute(parser, "scale"));
			node.scale.x = values[0];
			node.scale.y = values[1];
			// mask_id becomes -1 when absent, as getIntAttribute returns -1 for a missing
			// attribute.
			node.textureIndex = getIntAttribute(parser, "mask_id");
			values = parseFloats(getStringAttribute(parser, "color"));
			node.color = new Color2(values);
			String offset = getStringAttribute(parser, "mask_offset");
			// mask_offset and mask_scale are optional; the empty string marks an absent attribute,
			// and in that case the node keeps its default position and scale2.
			if (!offset.equalsIgnoreCase("")) {
				values = parseFloats(offset);
				node.position.x = values[0];
				node.position.y = values[1];
			}
			String scale = getStringAttribute(parser, "mask_scale");
			if (!scale.equalsIgnoreCase("")) {
				values = parseFloats(scale);
				node.scale2.x = values[0];
				node.scale2.y = values[1];
			}
			layer = node;
		} else if (shader.equalsIgnoreCase("blend_multiply")) {
			ColorTintNode node = new ColorTintNode();
			node.blendMode = BlendMode.BlendMultiply;
			node.parentIndex = getIntAttribute(parser, "texture_id");
			float[] values = parseFloats(getStringAttribute(parser, "offset"));
			node.anchor.x = values[0];
			node.anchor.y = values[1];
			values = parseFloats(getStringAttribute(parser, "scale"));
			node.scale.x = values[0];
			node.scale.y = values[1];
			values = parseFloats(getStringAttribute(parser, "color"));
			node.color = new Color2(values);
			layer = node;
		} else if (shader.equalsIgnoreCase("blend_additive")) {
			ColorNode node = new ColorNode();
			node.blendMode = BlendMode.BlendAdditive;
			node.parentIndex = getIntAttribute(parser, "texture_id");
			float[] values = parseFloats(getStringAttribute(parser, "offset"));
			node.anchor.x = values[0];
			node.anchor.y = values[1];
			values = parseFloats(getStringAttribute(parser, "scale"));
			node.scale.x = values[0];
			node.scale.y = values[1];
			values = parseFloats(getStringAttribute(parser, "color"));
			node.color = new Color2(values);
			layer = node;
		} else if (shader.equalsIgnoreCase("matte")) {
			TextureNode node = new TextureNode();
			node.blendMode = BlendMode.Matte;
			node.parentIndex = getIntAttribute(parser, "texture_id");
			node.textureIndex = getIntAttribute(parser, "mask_id");
			float[] values = parseFloats(getStringAttribute(parser, "color"));
			node.color = new Color2(values);
			layer = node;
		} else if (shader.equalsIgnoreCase("color")) {
			// A plain color layer has no texture or placement; it reuses the Matte blend mode and
			// only reads color.
			PlainNode node = new PlainNode();
			node.blendMode = BlendMode.Matte;
			float[] values = parseFloats(getStringAttribute(parser, "color"));
			node.color = new Color2(values);
			layer = node;
		}
		
		return layer;
	}
	
	/**
	 * Starts just after the materials start tag and collects one layer per material tag until the
	 * materials end tag. A null from parseMaterial is still added. On an exception, the trace is
	 * printed and the layers read so far are returned.
	 */
	Layer[] parseMaterials(XmlPullParser parser) {
		Layer[] materials = null;
		Vector<Layer> list = new Vector<Layer>();
		try {
			int event = parser.next();
			while (event != XmlPullParser.END_DOCUMENT) {
				String name = parser.getName();
				// The event type is tested first, so getName, which is null for text events, is
				// only compared on tag events.
				if (event == XmlPullParser.END_TAG && name.equals("materials"))
					break;
				if (event == XmlPullParser.START_TAG && name.equals("material")) {
					Layer material = parseMaterial(parser);
					list.add(material);
				}
				
				event = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		materials = new Layer[list.size()];
		list.toArray(materials);
		return materials;
	}
	
	
	/**
	 * Fills one mesh from the current mesh tag: the two counts come from attributes as given and
	 * are not checked against buffer lengths. The child tag names are matched without regard to
	 * case. Any exception is swallowed, and the mesh comes back with whatever was read before it.
	 */
	MeshBuffers parseMesh(XmlPullParser parser) {
		MeshBuffers mesh = new MeshBuffers();
		try {
			mesh.vertexCount = getIntAttribute(parser, "vertex_count");
			mesh.indexCount = getIntAttribute(parser, "triangle_count");
			
			int event = parser.next();
			while (event != XmlPullParser.END_DOCUMENT) {
				String name = parser.getName();
				if (event == XmlPullParser.END_TAG && name.equals("mesh")) {
					break;
				}
				if (event == XmlPullParser.START_TAG) {
					String tag = parser.getName();
					if (tag.equalsIgnoreCase("vertices")) {
						// next moves onto the element's text event, whose text is the
						// comma-separated number list.
						parser.next();
						mesh.vertices = toFloatBuffer(parser.getText());
					} else if (tag.equalsIgnoreCase("uvs")) {
						parser.next();
						mesh.texCoords = toFloatBuffer(parser.getText());
					} else if (tag.equalsIgnoreCase("triangles")) {
						parser.next();
						mesh.indices = toIntBuffer(parser.getText());
					}
				}
				
				event = parser.next();
			}
		} catch (Exception e) {
		}
		
		return mesh;
	}

	/**
	 * Collects one MeshBuffers per mesh tag until the meshes end tag; on an exception it keeps the
	 * meshes read so far.
	 */
	MeshBuffers[] parseMeshes(XmlPullParser parser) {
		MeshBuffers[] meshes = null;
		Vector<MeshBuffers> list = new Vector<MeshBuffers>();
		try {
			int event = parser.next();
			while (event != XmlPullParser.END_DOCUMENT) {
				String name = parser.getName();
				if (event == XmlPullParser.END_TAG && name.equals("meshes"))
					break;
				if (event == XmlPullParser.START_TAG && name.equals("mesh")) {
					MeshBuffers mesh = parseMesh(parser);
					list.add(mesh);
				}
				
				event = parser.next();
			}
		} catch (Exception e) {
		}
		
		meshes = new MeshBuffers[list.size()];
		list.toArray(meshes);
		return meshes;
	}
	
	/**
	 * Builds a scene node from the current node tag and parses its body recursively. Child nodes,
	 * a matrix and a sprite reference are read from nested tags. Any exception, including one from
	 * the sprite lookup when no sprites were parsed, makes this return null and drops the whole
	 * subtree. parseScreen stores that null as the root, and a parent node adds it as a child.
	 */
	SceneNode parseNode(XmlPullParser parser, SceneNode parent) {
		SceneNode scene = new SceneNode();
		scene.parent = parent;
		scene.name = getStringAttribute(parser, "name");
		
		// A missing animation attribute gives -1, which skips the lookup below.
		int animation = getIntAttribute(parser, "animation");
		Mat4 matrix = new Mat4();
		
		if (parent != null && parent.matrix != null) {
			Mat4 parentMatrix = parent.matrix;
		}
		
		DebugLog.logInfo(TAG, "Node:" + scene.name);
		// Takes the first animation tag whose index matches; the loop does nothing until the
		// animations field has been set.
		if (animation >= 0 && animations != null) {
			for (AnimationTag animationTag: animations) {
				if (animationTag.index == animation) {
					scene.tag = animationTag;
					DebugLog.logInfo(TAG, "Have animation!" + animation);
					break;
				}
			}
		}
		
		Vector<SceneNode> list = new Vector<SceneNode>();
		
		try {
			int event = parser.next();
			while (event != XmlPullParser.END_DOCUMENT) {
				String name = parser.getName();
				if (event == XmlPullParser.END_TAG && name.equals("node"))
					break;
				if (event == XmlPullParser.START_TAG) {
					String tag = parser.getName();
					SceneNode child = null;
					// The recursive call consumes events up to the child's own node end tag, so
					// the end-tag check in this loop only ever sees this node's end.
					if (tag.equals("node")) {
						child = parseNode(parser, scene);
						list.add(child);
					}
					if (tag.equals("matrix")) {
						parser.next();
						String matrixall = parser.getText();
						// rows are separated by ';', only the first four are used
						String[] str_matrix = matrixall.split(";");
						// Fewer than four segments throw ArrayIndexOutOfBoundsException, which the
						// catch turns into a null node.
						String matrixStr = str_matrix[0] + "," + str_matrix[1] + "," + str_matrix[2] + "," + str_matrix[3];
						DebugLog.logInfo(TAG, "matrix:" + matrixStr);
						
						float[] values = parseFloats(matrixStr);
						// Four rows of four values give the 16 numbers needed, e.g.
						// "1,0,0,0;0,1,0,0;0,0,1,0;0,0,0,1". Any other count leaves the node
						// without a matrix.
						if (values.length ==16) {
							float[] value = new float[16];
							float[] d = new float[16];
							for (int i = 0; i < 16; i ++) {
								value[i] = 0;
							}
							value[0] = 1;
							value[5] = 1;
							value[10] = 1;
							value[15] = 1;
							
							// The text lists the matrix row by row; transposing puts it in the
							// column-major order used by android.opengl.Matrix.
							Matrix.transposeM(d, 0, values, 0);
							scene.matrix = new Mat4(d);
						}else {
							scene.matrix = null;
						}
					}
					
					// The sprite attribute is matched against each sprite's handle (its id
					// attribute). The color attribute is stored in rotation and start in zOrder.
					// Both are required, as a missing color makes parseFloats throw.
					if (tag.equals("sprite")) {
						int sprite = getIntAttribute(parser, "sprite");
						for (int idx = 0; idx < sprites.length; ++idx)
							if (sprites[idx].handle == sprite) {
								scene.meshData = sprites[idx];
								break;
							}
						float[] values = parseFloats(getStringAttribute(parser, "color"));
						scene.rotation = new Color2(values);
						scene.zOrder = getFloatAttribute(parser, "start");
					}
				}

				event = parser.next();
			}
		} catch (Exception e) {
			DebugLog.logWarn(TAG, e.getMessage());
			return null;
		}
		
		// When there are no child node tags, children is left unassigned.
		if (list.size() > 0) {
			SceneNode[] nodes = new SceneNode[list.size()];
			list.toArray(nodes);
			scene.children = nodes;
		}
		
		return scene;
	}
	
	/**
	 * Maps the name attribute to a property type; an unrecognised name leaves type at its default.
	 * The element's text then becomes the curve's value list. Any parse failure returns null, and
	 * parseObject drops that curve.
	 */
	Curve parseCurve(XmlPullParser parser) {
		Curve curve = new Curve();
		try {
			String name = getStringAttribute(parser, "name");
			if (name.equalsIgnoreCase("position.x")) {
				curve.type = PropertyType.PositionX;
			} else if (name.equalsIgnoreCase("position.y")) {
				curve.type = PropertyType.PositionY;
			} else if (name.equalsIgnoreCase("position.z")) {
				curve.type = PropertyType.PositionZ;
			} else if (name.equalsIgnoreCase("rotation.x")) {
				curve.type = PropertyType.RotationX;
			} else if (name.equalsIgnoreCase("rotation.y")) {
				curve.type = PropertyType.RotationY;
			} else if (name.equalsIgnoreCase("rotation.z")) {
				curve.type = PropertyType.RotationZ;
			} else if (name.equalsIgnoreCase("rotation.w")) {
				curve.type = PropertyType.RotationW;
			} else if (name.equalsIgnoreCase("scale.x")) {
				curve.type = PropertyType.ScaleX;
			} else if (name.equalsIgnoreCase("scale.y")) {
				curve.type = PropertyType.ScaleY;
			} else if (name.equalsIgnoreCase("scale.z")) {
				curve.type = PropertyType.ScaleZ;
			} else if (name.equalsIgnoreCase("sprite_pos")) {
				curve.type = PropertyType.SpritePosition;
			} else if (name.equalsIgnoreCase("color.r")) {
				curve.type = PropertyType.ColorR;
			} else if (name.equalsIgnoreCase("color.g")) {
				curve.type = PropertyType.ColorG;
			} else if (name.equalsIgnoreCase("color.b")) {
				curve.type = PropertyType.ColorB;
			} else if (name.equalsIgnoreCase("color.a")) {
				curve.type = PropertyType.ColorA;
			}

			parser.next();
			String coords = parser.getText();
			curve.values = parseFloats(coords);
		} catch (Exception e) {
			curve = null;
		}
		
		return curve;
	}
	
	
	/**
	 * Reads a render item from the current object tag: its name, material and mesh indices, a
	 * transform, any number of curves and the SubU and SubV values. Exceptions in the body are
	 * swallowed, so a partly read item is still returned.
	 */
	RenderItem parseObject(XmlPullParser parser) {
		Vector<Curve> curves = new Vector<Curve>();
		
		RenderItem object = new RenderItem();
		
		object.name = getStringAttribute(parser, "name");
		String type = getStringAttribute(parser, "type");
		// Both indices are -1 when the attribute is absent.
		object.layerIndex = getIntAttribute(parser, "material_id");
		object.meshIndex = getIntAttribute(parser, "mesh_id");
		// Only the type "mesh" sets drawType; any other type leaves the default.
		if (type.equalsIgnoreCase("mesh")) {
			object.drawType = DrawType.Mesh;
		}
		
		try {
			int event = parser.next();
			while (event != XmlPullParser.END_DOCUMENT) {
				String name = parser.getName();
				if (event == XmlPullParser.END_TAG && name.equals("object"))
					break;
				if (event == XmlPullParser.START_TAG) {
					String tag = parser.getName();
					
					// position, scale and rotation are all required here; rotation is stored as a
					// Color2 built from its float list.
					if (tag.equalsIgnoreCase("transform")) {
						float[] values = parseFloats(getStringAttribute(parser, "position"));
						object.position = new Vec3(values);
						
						values = parseFloats(getStringAttribute(parser, "scale"));
						object.scale = new Vec3(values);

						values = parseFloats(getStringAttribute(parser, "rotation"));
						object.rotation = new Color2(values);
					} else if (tag.equalsIgnoreCase("curve")) {
						Curve curve = parseCurve(parser);
						if (curve != null)
							curves.add(curve);
					} else if (tag.equalsIgnoreCase("mceobject")) {
						object.opacity = getIntAttribute(parser, "SubU");
						object.tint = getIntAttribute(parser, "SubV");
					}
				}
					
				event = parser.next();
			}
		} catch (Exception e) {
		}
		
		// Called after the whole body is read, so the matrix reflects the final position, scale
		// and rotation, or the defaults if no transform tag appeared.
		object.updateMatrix();
		if (curves.size() > 0) {
			Curve[] values = new Curve[curves.size()];
			curves.toArray(values);
			object.curves = values;
		}
		return object;
	}
	
	/**
	 * Reads one screen: its aspect attribute is stored in speed, and its body supplies a root
	 * node, render items and projection and view matrices. Returns null when the screen is
	 * filtered out by aspect or when an exception occurs.
	 */
	Clip parseScreen(XmlPullParser parser) {
		Clip screen = new Clip();
		screen.name = getStringAttribute(parser, "name");
		screen.speed = getFloatAttribute(parser, "aspect");
		
		Vector<RenderItem> list = new Vector<RenderItem>();
		// a screen made for another aspect ratio is read past and dropped
		boolean skip = false;
		// For example, with screenAspect 1.78, a screen of aspect 1.33 differs by 0.45 and is
		// skipped, while 1.77 differs by 0.01 and is kept.
		if (screenAspect > 0 && Math.abs(screenAspect - screen.speed) > 0.1) {
			skip = true;
			DebugLog.logWarn("ThemeData", "xxxxx readScreen()  skip:" + skip);
		}
		try {
			int event = parser.next();
			while (event != XmlPullParser.END_DOCUMENT) {
				String name = parser.getName();
				if (event == XmlPullParser.END_TAG && name.equals("screen"))
					break;
				// A skipped screen still drains events up to its end tag, so parseScreens resumes
				// after this screen.
				if (skip) {
					event = parser.next();
					continue;
				}
				if (event == XmlPullParser.START_TAG) {
					String tag = parser.getName();
					// If a screen holds several top-level node tags, only the last one is kept.
					if (tag.equals("node"))
						screen.root = parseNode(parser, null);
					if (tag.equals("object")) {
						RenderItem item = parseObject(parser);
						list.add(item);
					}
					if (tag.equals("projection_matrix")) {
						parser.next();
						String matrix = parser.getText();
						float[] values = parseFloats(matrix);
						// Screen matrices are transposed after reading, unlike the camera matrices
						// in parseCamera, which are stored as read.
						screen.fromMatrix = new Mat4(values);
						screen.fromMatrix = screen.fromMatrix.transpose();
					}
					if (tag.equals("view_matrix")) {
						parser.next();
						String matrix = parser.getText();
						float[] values = parseFloats(matrix);
						screen.toMatrix = new Mat4(values);
						screen.toMatrix = screen.toMatrix.transpose();
					}
				}
				
				event = parser.next();
			}
		} catch (Exception e) {
			DebugLog.logInfo(TAG, e.getMessage());
			return null;
		}
		if (skip)
			return null;
		
		RenderItem[] objects = new RenderItem[list.size()];
		list.toArray(objects);
		screen.items = objects;
		
		return screen;
	}

	/**
	 * Starts from the screens already held, so another screens section, or a second load, appends
	 * to them. Null screens are dropped. The result is null when no screen survives, and also when
	 * an exception occurs, in which case everything collected so far is discarded.
	 */
	Clip[] parseScreens(XmlPullParser parser) {
		Clip[] screens = null;
		
		Vector<Clip> list = new Vector<Clip>();
		
		if (this.screens != null) {
			for (Clip screen: this.screens)
				list.add(screen);
		}
		
		try {
			int event = parser.next();
			while (event != XmlPullParser.END_DOCUMENT) {
				String name = parser.getName();
				if (event == XmlPullParser.END_TAG && name.equals("screens"))
					break;
				if (event == XmlPullParser.START_TAG) {
					String tag = parser.getName();
					if (tag.equals("screen")) {
						Clip screen = parseScreen(parser);
						if (screen != null)
							list.add(screen);
					}
				}
				
				event = parser.next();
			}
		} catch (Exception e) {
			DebugLog.logWarn(TAG, e.getMessage());
			return screens;
		}
		
		if (list.size() > 0) {
			screens = new Clip[list.size()];
			list.toArray(screens);
		}
		return screens;
	}
	
	/**
	 * id becomes the handle that parseNode matches, and texture becomes the count that resolve
	 * matches against texture slots. Child tags here are matched with case, unlike in parseMesh.
	 * An exception returns null.
	 */
	MeshData parseSprite(XmlPullParser parser) {
		MeshData mesh = new MeshData();
		mesh.name = getStringAttribute(parser, "name");
		mesh.handle = getIntAttribute(parser, "id");
		mesh.count = getIntAttribute(parser, "texture");
		DebugLog.logInfo(TAG, "sprite:"+mesh.name);
		
		try {
			int event = parser.next();
			while (event != XmlPullParser.END_DOCUMENT) {
				String name = parser.getName();
				if (event == XmlPullParser.END_TAG && name.equals("sprite"))
					break;
				if (event == XmlPullParser.START_TAG) {
					String tag = parser.getName();
					if (tag.equals("vertices")) {
						parser.next();
						mesh.vertices = toFloatBuffer(parser.getText());
					}
					if (tag.equals("uv")) {
						parser.next();
						mesh.texCoords = toFloatBuffer(parser.getText());
					}
					if (tag.equals("triangle")) {
						parser.next();
						mesh.indices = toIntBuffer(parser.getText());
					}
				}
				
				event = parser.next();
			}
		} catch (Exception e) {
			DebugLog.logWarn(TAG, e.getMessage());
			return null;
		}
		
		return mesh;
	}
	/**
	 * Drops sprites that failed to parse; an exception here returns null and discards every sprite
	 * read so far.
	 */
	MeshData[] parseSprites(XmlPullParser parser) {
		MeshData[] sprites = null;
		
		Vector<MeshData> list = new Vector<MeshData>();
		try {
			int event = parser.next();
			while (event != XmlPullParser.END_DOCUMENT) {
				String name = parser.getName();
				if (event == XmlPullParser.END_TAG && name.equals("sprites"))
					break;
				if (event == XmlPullParser.START_TAG && name.equals("sprite")) {
					MeshData sprite = parseSprite(parser);
					if (sprite != null)
						list.add(sprite);
				}
				
				event = parser.next();
			}
		} catch (Exception e) {
			return sprites;
		}

		sprites = new MeshData[list.size()];
		list.toArray(sprites);
		
		return sprites;
	}
	
	/**
	 * Creates and loads one texture per texture tag, in file order, until the textures end tag.
	 * The path is basePath, then "/", then the file attribute. An exception returns null and
	 * discards the list.
	 */
	Texture[] parseTextures(XmlPullParser parser, int loadMode) {
		Vector<Texture> list = new Vector<Texture>();
		
		Texture[] textures = null;
		
		try {
			int event = parser.next();
			while (event != XmlPullParser.END_DOCUMENT) {
				String name = parser.getName();
				if (event == XmlPullParser.END_TAG && name.equals("textures"))
					break;
				if (event == XmlPullParser.START_TAG && name.equals("texture")) {
					Texture texture = new Texture();
					texture.slot = getIntAttribute(parser, "id");
					texture.path = basePath + "/" + getStringAttribute(parser, "file");
					// load runs before the wrap attribute is read below.
					texture.load(loadMode);
					list.add(texture);

					String wrap = getStringAttribute(parser, "wrap");
					if (wrap.equals("clamp"))
						texture.wrapMode = GLES30.GL_CLAMP_TO_EDGE;
					else if (wrap.equals("clamp"))
						texture.wrapMode = GLES30.GL_REPEAT;
					
					DebugLog.logInfo(TAG, "texture:"+texture.path);
				}
				
				event = parser.next();
			}
		} catch (Exception e) {
			return textures;
		}
		
		textures = new Texture[list.size()];
		list.toArray(textures);
		
		return textures;
	}
	
	/**
	 * Reads the camera: the size attribute goes into time, the projection matrix into endMatrix
	 * and the view matrix into startMatrix, with neither transposed. Exceptions are swallowed, so
	 * a partly filled keyframe is returned.
	 */
	Keyframe parseCamera(XmlPullParser parser) {
		Keyframe keyframe = new Keyframe();
		keyframe.name = getStringAttribute(parser, "name");
		keyframe.time = getFloatAttribute(parser, "size");
		
		try {
			int event = parser.next();
			while (event != XmlPullParser.END_DOCUMENT) {
				String name = parser.getName();
				if (event == XmlPullParser.END_TAG && name.equals("camera"))
					break;
				if (event == XmlPullParser.START_TAG) {
					String tag = parser.getName();
					if (tag.equals("projection_matrix")) {
						parser.next();
						String matrix = parser.getText();
						float[] values = parseFloats(matrix);
						keyframe.endMatrix = new Mat4(values);
					}
					if (tag.equals("view_matrix")) {
						parser.next();
						String matrix = parser.getText();
						float[] values = parseFloats(matrix);
						keyframe.startMatrix = new Mat4(values);
					}
				}
				
				event = parser.next();
			}
		} catch (Exception e) {
		}

		DebugLog.logInfo(TAG, "camera: name=" + keyframe.name + "\tsize=" + keyframe.time);
		return keyframe;
	}
	
	/**
	 * Splits the text on commas into a direct buffer in native byte order, 4 bytes per float; for
	 * example, "0,1,2.5" gives 3 floats in 12 bytes. put(i, …) writes by index and leaves the
	 * position unchanged. A token that is not a number throws NumberFormatException to the caller.
	 */
	FloatBuffer toFloatBuffer(String coords) {
		String[] list = coords.split(",");
		int count = list.length;
		FloatBuffer buffer = ByteBuffer.allocateDirect(count * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		buffer.position(0);
		for (int i = 0; i < count; ++i) {
			buffer.put(i, Float.parseFloat(list[i]));
		}
		
		// The position is set back to 0, so consumers read from the first value.
		buffer.position(0);
		
		return buffer;
	}
	
	/**
	 * Splits on commas and parses each token; for example, "1.5,2,3" gives {1.5, 2.0, 3.0}.
	 * Trailing empty tokens are dropped by String.split, so text made only of commas splits to
	 * nothing and returns null. Float.parseFloat accepts spaces around each number.
	 */
	float[] parseFloats(String coords) {
		float[] values;

		String[] list = coords.split(",");
		if (list.length == 0) {
			values = null;
		} else {
			values = new float[list.length];
		
			for (int i = 0; i < list.length; ++i) {
				values[i] = Float.parseFloat(list[i]);
			}
		}
		
		return values;
	}
	
	/**
	 * Same layout as toFloatBuffer, but for integers. Integer.parseInt does not accept spaces, so
	 * " 1" throws NumberFormatException.
	 */
	IntBuffer toIntBuffer(String coords) {
		String[] list = coords.split(",");
		int count = list.length;
		IntBuffer buffer = ByteBuffer.allocateDirect(count * 4).order(ByteOrder.nativeOrder()).asIntBuffer();
		buffer.position(0);
		for (int i = 0; i < count; ++i) {
			buffer.put(i, Integer.parseInt(list[i]));
		}

		buffer.position(0);
		
		return buffer;
	}
	
	/**
	 * Returns the first attribute whose name matches exactly, with case, or -1 when none does; a
	 * value that is not an integer throws NumberFormatException.
	 */
	int getIntAttribute(XmlPullParser parser, String name) {
		int value = -1;
		int count = parser.getAttributeCount();
		for (int idx = 0; idx < count; ++idx) {
			if (parser.getAttributeName(idx).equals(name)) {
				value = Integer.parseInt(parser.getAttributeValue(idx));
				break;
			}
		}
		return value;
	}
	
	/**
	 * Returns an empty string when the attribute is absent, which callers test to spot optional
	 * attributes.
	 */
	String getStringAttribute(XmlPullParser parser, String name) {
		String value = "";
		
		int count = parser.getAttributeCount();
		for (int idx = 0; idx < count; ++idx) {
			if (parser.getAttributeName(idx).equals(name)) {
				value = parser.getAttributeValue(idx);
				break;
			}
		}
		return value;
	}
	
	/**
	 * Returns 0 when the attribute is absent; a malformed value throws NumberFormatException.
	 */
	float getFloatAttribute(XmlPullParser parser, String name) {
		float value = 0;
		
		int count = parser.getAttributeCount();
		for (int idx = 0; idx < count; ++idx) {
			if (parser.getAttributeName(idx).equals(name)) {
				value = Float.parseFloat(parser.getAttributeValue(idx));
				break;
			}
		}
		return value;
	}
	
	/**
	 * Dispatches on top-level start tags, matched without regard to case. Textures, meshes and
	 * materials are kept from the first section only, camera and sprites are replaced, and screens
	 * are appended. Returns false on any exception; fields parsed before the failure stay set.
	 */
	public boolean load(String path, int loadMode) {
		boolean success = true;
		basePath = new File(path).getParent();
		try {
			FileInputStream input = new FileInputStream(path);
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setInput(input, "utf-8");
			int event = parser.next();
			while (event  != XmlPullParser.END_DOCUMENT) {
				
				// Only start tags are dispatched; every other event is skipped.
				if (event != XmlPullParser.START_TAG) {
					event = parser.next();
					continue;
				}
				
				String name = parser.getName();
				if (name.equalsIgnoreCase("camera")) {
					camera = parseCamera(parser);
				} else if (name.equalsIgnoreCase("textures")) {
					if (textures == null)
						textures = parseTextures(parser, loadMode);
				} else if (name.equalsIgnoreCase("sprites")) {
					sprites = parseSprites(parser);
				} else if (name.equalsIgnoreCase("screens")) {
					screens = parseScreens(parser);
				}else if (name.equalsIgnoreCase("meshes")) {
					if (meshes == null)
						meshes = parseMeshes(parser);
				}else if (name.equalsIgnoreCase("materials")) {
					if (materials == null)
						materials = parseMaterials(parser);
				} else if (name.equalsIgnoreCase("scene")) {
					frameRate = getFloatAttribute(parser, "frame_rate");
					duration = getFloatAttribute(parser, "duration");
					playMode = getIntAttribute(parser, "play_mode");
					subtitleMode = 0;
					subtitleStart = 0f;
					// The subtitle defaults to the whole scene; for example, a duration of 10
					// gives a window from 0 to 10 until a subtitle tag overrides it. A subtitle
					// tag placed before the scene tag is reset here.
					subtitleEnd = duration;
				} else if (name.equalsIgnoreCase("subtitle")) {
					subtitleStart = getFloatAttribute(parser, "start_time");
					subtitleEnd = getFloatAttribute(parser, "end_time");
					subtitleMode = getIntAttribute(parser, "mode");
				}
				event = parser.next();
			}
			
			input.close();
		} catch (Exception e) {
			DebugLog.logWarn(TAG, e.getMessage());
			success = false;
		}
		return success;
	}
	

}
