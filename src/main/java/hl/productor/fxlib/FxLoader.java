/*
 * Parses an effect description from a raw Android resource into a RawEffect, reading the text line
 * by line from one stream; the header's third word must be a version from 0 to 100. Blocks open
 * with a line such as "Scene<<<" and close with the matching ">>>Scene", compared ignoring case.
 * loadRawEffect hands shader blocks to readPixelShader and scene blocks to readScene, which passes
 * each node to readNode, which passes each mesh to readMesh. Every reader consumes lines through
 * its own closing marker, so its caller resumes right after the block.
 */
package hl.productor.fxlib;

import android.content.Context;
import android.content.res.Resources;

import com.syvirel.lyricalvideomaker.tool.DebugLog;
import hl.productor.fxlib.effects.RawEffect;

import java.io.IOException;
import java.io.InputStream;

public class FxLoader {

    public static String TAG = "FxLoader";

    // Returns the next line without its trailing newline, or null at end of stream
    String readLine(InputStream inputStream) throws IOException {
        // Each byte becomes one char, so text is taken as single-byte characters. A line ended by
        // '\n' is trimmed, which also drops a '\r' before it, but a last line without '\n' comes
        // back untrimmed; e.g. " ab \r\n" gives "ab".
        int read = inputStream.read();
        if (read >= 0) {
            String str = "";
            for (; read >= 0; read = inputStream.read()) {
                char c = (char) read;
                if (c == '\n') {
                    return str.trim();
                }
                str = str + c;
            }
            return str;
        }
        return null;
    }

    int parseVersion(String str) {
        // Splits on runs of whitespace and takes the third word, e.g. "X Y 100" gives 100; with
        // fewer than three words the result is -1, which loadRawEffect rejects, and a non-numeric
        // third word makes Integer.parseInt throw NumberFormatException.
        String[] split = str.split("\\s+");
        return split.length < 3 ? -1 : Integer.parseInt(split[2]);
    }

    void readPixelShader(InputStream inputStream, RawEffect scene) throws IOException {
        String readLine = readLine(inputStream);
        String str = "";
        // Collects each line up to ">>>PixelShader", matched ignoring case, as shader source,
        // appending '\n' after every line; the marker line is consumed but not kept.
        while (!readLine.equalsIgnoreCase(">>>PixelShader")) {
            str = str + readLine;
            str = str + "\n";
            readLine = readLine(inputStream);
        }
        scene.setPixelShader(str);
    }

    FxMesh readMesh(InputStream inputStream) throws IOException {
        FxMesh fxMesh = new FxMesh();
        String readLine = readLine(inputStream);
        new FxSceneNode();
        // Lines outside the lists are read as "Key: value" pairs: "Time:" sets the mesh's scale
        // and "Number_Vertex:" calls allocate with the count.
        while (!readLine.equalsIgnoreCase(">>>Mesh")) {
            String[] split = readLine.split("\\s+");
            if (split.length >= 2) {
                if (split[0].equalsIgnoreCase("Time:")) {
                    fxMesh.scale = Float.parseFloat(split[1]);
                }
                if (split[0].equalsIgnoreCase("Number_Vertex:")) {
                    fxMesh.allocate(Integer.parseInt(split[1]));
                }
            }
            if (readLine.equalsIgnoreCase("Vertex_List<<<")) {
                readLine = readLine(inputStream);
                // Vertex lines with exactly three numbers write three consecutive values into one
                // running index, so the second vertex starts at index 3; lines with another word
                // count are skipped.
                int i = 0;
                while (!readLine.equalsIgnoreCase(">>>Vertex_List")) {
                    String[] vertexParts = readLine.split("\\s+");
                    if (vertexParts.length == 3) {
                        fxMesh.setVertex(i++, Float.parseFloat(vertexParts[0]));
                        fxMesh.setVertex(i++, Float.parseFloat(vertexParts[1]));
                        fxMesh.setVertex(i++, Float.parseFloat(vertexParts[2]));
                    }
                    readLine = readLine(inputStream);
                }
            }
            // After a vertex block this sees ">>>Vertex_List", not "UV_List<<<", so a UV block
            // that follows is picked up on the next pass of the outer loop.
            if (readLine.equalsIgnoreCase("UV_List<<<")) {
                readLine = readLine(inputStream);
                // UV lines need exactly two numbers and fill their own running index two values at
                // a time.
                int i = 0;
                while (!readLine.equalsIgnoreCase(">>>UV_List")) {
                    String[] uvParts = readLine.split("\\s+");
                    if (uvParts.length == 2) {
                        fxMesh.setTexCoord(i++, Float.parseFloat(uvParts[0]));
                        fxMesh.setTexCoord(i++, Float.parseFloat(uvParts[1]));
                    }
                    readLine = readLine(inputStream);
                }
            }
            readLine = readLine(inputStream);
        }
        return fxMesh;
    }

    FxSceneNode readNode(InputStream inputStream) throws IOException {
        String readLine = readLine(inputStream);
        FxSceneNode fxSceneNode = new FxSceneNode();
        // Reads "Name:" and "ID:" lines into the node and hands each "Mesh<<<" line to readMesh,
        // which consumes everything through ">>>Mesh", until ">>>Node" closes the node.
        while (!readLine.equalsIgnoreCase(">>>Node")) {
            String[] split = readLine.split("\\s+");
            if (split.length >= 2) {
                if (split[0].equalsIgnoreCase("Name:")) {
                    fxSceneNode.name = split[1];
                }
                if (split[0].equalsIgnoreCase("ID:")) {
                    fxSceneNode.id = Integer.parseInt(split[1]);
                }
            }
            if (readLine.equalsIgnoreCase("Mesh<<<")) {
                FxMesh readMesh = readMesh(inputStream);
                if (readMesh != null) {
                    fxSceneNode.meshes.add(readMesh);
                }
            }
            readLine = readLine(inputStream);
        }
        return fxSceneNode;
    }

    void readScene(InputStream inputStream, RawEffect scene) throws IOException {
        String readLine = readLine(inputStream);
        // Only "Node<<<" lines are acted on; other lines before ">>>Scene" are skipped.
        while (!readLine.equalsIgnoreCase(">>>Scene")) {
            if (readLine.equalsIgnoreCase("Node<<<")) {
                FxSceneNode readNode = readNode(inputStream);
                if (readNode != null) {
                    scene.addNode(readNode);
                }
            }
            readLine = readLine(inputStream);
        }
    }

    public RawEffect loadRawEffect(Context context, int resId) {
        RawEffect scene = new RawEffect();
        try {
            InputStream stream = context.getResources().openRawResource(resId);
            String readLine = readLine(stream);
            int parseVersion = parseVersion(readLine);
            // A version outside 0 to 100, including the -1 for a short header, is the only case
            // that returns null.
            if (parseVersion < 0 || parseVersion > 100) {
                DebugLog.logDebug(TAG, "Fx file version is not match(100).");
                return null;
            }
            // The header line goes through the same marker checks before the next line is read;
            // top-level lines other than "PixelShader<<<" and "Scene<<<" are ignored.
            while (readLine != null) {
                if (readLine.equalsIgnoreCase("PixelShader<<<")) {
                    readPixelShader(stream, scene);
                }
                if (readLine.equalsIgnoreCase("Scene<<<")) {
                    readScene(stream, scene);
                }
                readLine = readLine(stream);
            }
            stream.close();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // init() runs even when the resource was missing or reading failed, so the caller then
        // gets an effect holding whatever was parsed rather than null.
        scene.init();
        return scene;
    }
}
