/*
 * Holds the timed nodes of a video composition and draws one frame of it into offscreen buffers.
 * drawFrame renders the first fxNode whose range holds the time through renderPipeline, which gets
 * three layer buffers and three alternates and returns the index of the layer buffer holding the
 * result. Canvas nodes in range are then drawn over that buffer. The last in-range canvas node of
 * type 9, if any, is then applied through a scaled copy in scaleBuffer. getOutput hands back the
 * buffer drawn last, and most list edits and drawFrame lock on the track object.
 */
package hl.productor.fxlib;

import android.content.Context;
import android.opengl.GLES20;

import com.syvirel.lyricalvideomaker.effect.FxManager;
import com.syvirel.lyricalvideomaker.tool.DebugLog;

import hl.productor.fxlib.effects.BlurEffect;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public class VideoTrack implements Drawable2{
	public static String TAG="VideoTrack";
	Vector<FxNode> clipNodes = new Vector<FxNode>();
	Vector<FxNode> canvasNodes = new Vector<FxNode>();
	Vector<FxNode> fxNodes = new Vector<FxNode>();
	FrameEncoder currentOutput=null;
	/**
	 * These are the working layers for renderPipeline; the index it returns selects one of them as
	 * the frame's result.
	 */
	FrameEncoder[] layerBuffers = new FrameEncoder[3];
	FrameEncoder[] altLayerBuffers = new FrameEncoder[3];
	FrameEncoder scaleBuffer = new FrameEncoder();
	FrameEncoder tempBuffer = new FrameEncoder();	
	FrameEncoder pendingOutput = null;
	Vector<FrameEncoder> unusedBuffers = new Vector<FrameEncoder>();

	FxFrame defaultState = new FxFrame();
	Quad quadMesh = new Quad(2, 2);
	int width=0, height=0;
	/**
	 * addFxNode widens these bounds and clearAll resets them; starting at 10000 and 0 lets the
	 * first added node set both, as long as its start is below 10000.
	 */
	float minStartTime=10000;
	float maxEndTime=0;
	boolean released=false;
	
	ShaderProgram quadRenderer = new ShaderProgram();	
	Quad scaleMesh = new Quad(2 , 2);

	LayerComparator glView = new LayerComparator();
	
	public void clearNodes(){
		synchronized (this) {
			// Only fxNodes is cleared; canvas nodes and the time bounds are left as they are.
			if(fxNodes!=null){
				fxNodes.clear();
			}
		}
	}
	
	public void removeClipsByType(int effectId){
		synchronized (this) {
			if(clipNodes!=null){
				int clipCount = clipNodes.size();
				int type =  FxManager.getFxType(effectId);
				// The loop walks from the end so that removing an element does not shift the ones
				// still to be checked.
				for(int i=clipCount-1; i>=0; i--){
					// Clips are matched on index here, while the canvas variants compare
					// getNodeType.
					if(clipNodes.get(i).index == type)
						clipNodes.remove(i);
				}
			}
		}
	}
	
	
	public void removeClip(int effectId, int layerIndex){
		synchronized (this) {
			if(clipNodes!=null){
				int clipCount = clipNodes.size();
				int type =  FxManager.getFxType(effectId);
				// Only the match nearest the end of the list is removed before returning.
				for(int i=clipCount-1; i>=0; i--){
					FxNode tempClip = clipNodes.get(i);
					if(tempClip.index == type &&tempClip.layer == layerIndex){
						clipNodes.remove(i);
						return;
					}
					
				}
			}
		}
	}
	
	public void removeCanvasByType(int effectId){
		synchronized (this) {
			if(canvasNodes!=null){
				int canvasCount = canvasNodes.size();
				int type =  FxManager.getFxType(effectId);
				for(int i=canvasCount-1; i>=0; i--){
					if(canvasNodes.get(i).getNodeType() == type)
						canvasNodes.remove(i);
				}
			}
		}
	}
	
	
	public void removeCanvas(int effectId, int layerIndex){
		synchronized (this) {
			if(canvasNodes!=null){
				int canvasCount = canvasNodes.size();
				int type =  FxManager.getFxType(effectId);
				for(int i=canvasCount-1; i>=0; i--){
					FxNode tempNode = canvasNodes.get(i);
					if(tempNode.getNodeType() == type &&tempNode.layer == layerIndex){
						canvasNodes.remove(i);
						return;
					}
					
				}
			}
		}
	}
	
	public void clearAll(){
		synchronized (this) {
			clipNodes.clear();
			fxNodes.clear();
			canvasNodes.clear();
            minStartTime=10000;
            maxEndTime=0;
		}
	}
	
	public float getMaxEndTime()
	{
		return this.maxEndTime;
	}
	
	public VideoTrack()
	{
		layerBuffers[0] = new FrameEncoder();
		layerBuffers[1] = new FrameEncoder();
		layerBuffers[2] = new FrameEncoder();
		
		altLayerBuffers[0] = new FrameEncoder();
		altLayerBuffers[1] = new FrameEncoder();
		altLayerBuffers[2] = new FrameEncoder();
	}
	
	public int addCanvas(FxNode node) {
		int size=0;
		for(int i=0; i<canvasNodes.size();i++){
			FxNode tempClip = canvasNodes.get(i);
			// A node of type 8 is not added again when one with the same start time, end time and
			// effect under == is already present; the list size is returned either way.
			if(node.nodeType==8 
					&& tempClip.startTime == node.startTime && tempClip.endTime == node.endTime
					&& tempClip.effect == node.effect){
				DebugLog.logDebug(TAG, "AddCanvas FxNodeBase has existed~");
				
				size = canvasNodes.size();
				return size;
			}
		}
		
		canvasNodes.add(node);
		size = canvasNodes.size();
		return size;
	}
	
	public int addFxNode(FxNode node) {
		synchronized (this) {
			int size = 0;
			// Nodes keep insertion order, which decides drawFrame's choice when time ranges
			// overlap.
			fxNodes.add(node);
			size = fxNodes.size();
			minStartTime = Math.min(node.getStartTime(), minStartTime);
			maxEndTime = Math.max(node.getEndTime(), maxEndTime);
			return size;
		}
	}
	
	public void updateNodes(Context context, int effectId){
		synchronized (this) {
			int size = fxNodes.size();
			for(int i=0; i<size; i++){
				FxNode tempNode = fxNodes.get(i);
				// An effectId other than -1 gives every node the effect FxManager returns for 0 as
				// its base, while -1 restores each node's current effect; setOnlyShow gets
				// effectId in both cases.
				if(effectId!=-1){
					tempNode.setBaseEffect(FxManager.getFx(context, 0));

				}					
				else{
					tempNode.setBaseEffect(tempNode.getCurrentEffect());
				}
				
				tempNode.setOnlyShow(effectId);
			}
			
		}
	}
	public int getNodeCount() {
		synchronized (this) {
			return fxNodes.size();
		}
	}
	public FxNode getNode(int nodeIndex) {
		return fxNodes.get(nodeIndex);
	}

	public void sortCanvas() {
		if(canvasNodes==null)
			return;
		int size = canvasNodes.size();

		 if(size > 1){
          try {
        	  // The sort is by ascending nodeType. Collections.sort is stable, so nodes of equal
        	  // type keep their relative order, and drawFrame uses that order as draw order.
        	  Collections.sort(canvasNodes,nodeOrder);
          } catch(Exception e){
        	  e.printStackTrace();
          }
        }  
		}
	private Comparator<FxNode> nodeOrder = new Comparator()
	{
		@Override
		public int compare(Object object1, Object object2) {
			return compareByType((FxNode) object1, (FxNode) object2);
		}
		public int compareByType(FxNode lhs, FxNode rhs) {
			if(lhs.nodeType < rhs.nodeType)
				return -1;
			if(lhs.nodeType == rhs.nodeType)
				return 0;
			return 1;
		}
	};
	
	public void setBufferSize(int w, int h) {		
		width=w; height=h;
		// Only the six layer buffers follow this size; scaleBuffer is sized per frame in
		// drawFrame.
		for(int i = 0; i < layerBuffers.length; i++)
			layerBuffers[i].setSizeAdjusted(w, h);
		for(int i = 0; i < altLayerBuffers.length; i++)
			altLayerBuffers[i].setSizeAdjusted(w, h);
	}
	
	public void splitByTime(float time, Vector<FxNode> inTime, Vector<FxNode> outOfTime) {
		try{
		 // An exception partway through is logged and leaves both vectors holding only the nodes
		 // placed so far.
		 for (int k = 0; k < fxNodes.size(); k++) {
				FxNode fxNode = fxNodes.get(k);
				if (fxNode.isInRange(time))
					inTime.add(fxNode);
				else
					outOfTime.add(fxNode);
			}
		}catch (Exception ex){
				ex.printStackTrace();
				DebugLog.logInfo("xxw3", "java.lang.ArrayIndexOutOfBoundsException: 挂掉了");
		}
	}
	
	@Override
	public boolean equals(Object o) {
		return super.equals(o);
	}
	
	public void drawFrame(float time) {
		synchronized (this) {
			
			// All six buffers are cleared every frame so that no pixels from the previous frame
			// reach renderPipeline.
			layerBuffers[0].applyViewport(false);
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
			layerBuffers[0].unbind();
			layerBuffers[1].applyViewport(false);
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
			layerBuffers[1].unbind();
			
			layerBuffers[2].applyViewport(false);
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
			layerBuffers[2].unbind();
			
			altLayerBuffers[0].applyViewport(false);
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
			altLayerBuffers[0].unbind();
			altLayerBuffers[1].applyViewport(false);
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
			altLayerBuffers[1].unbind();
			
			altLayerBuffers[2].applyViewport(false);
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
			altLayerBuffers[2].unbind();
			
			
			// Stays -1 when no fxNode covers the time; the canvas and blur steps are then skipped
			// and currentOutput keeps the previous frame's buffer.
			int activeBuffer = -1;
			for(int i=0; i< fxNodes.size(); i++) {
				FxNode fxNode = fxNodes.get(i);
				if (fxNode.isInRange(time)) {
					if(i == 1)
					{
						DebugLog.logInfo("", "TRANSITION--IN VIDEOTRACK");
					}
					activeBuffer = fxNode.renderPipeline(time, layerBuffers[0], layerBuffers[1],layerBuffers[2],
														altLayerBuffers[0], altLayerBuffers[1],altLayerBuffers[2]);	
					if(fxNode.hasTextures())
					{
						DebugLog.logInfo("", "Image--trans+++++++++++++++++++++++++++");
					}
					// Only the first fxNode in range is rendered; later overlapping nodes are
					// ignored.
					break;
				}
				
			}

			if(activeBuffer >= 0){
				// Canvas nodes in range draw into the result buffer in list order.
				layerBuffers[activeBuffer].applyViewport(false);
				FxNode blurNode = null; 
					for(int i=0; i<canvasNodes.size(); i++){
					FxNode canvasNode = canvasNodes.get(i);
					if(canvasNode.isInRange(time)) {
					// Type 9 is held back as blurNode, and the last one in range wins; with
					// FxConfig.showTimeline set, types 3, 4, 5, 7 and 11 are skipped.
					if(canvasNode.nodeType != 9) {
					if(FxConfig.showTimeline) {

					if(canvasNode.nodeType == 7||
					   canvasNode.nodeType == 4 || canvasNode.nodeType == 5
					   ||	canvasNode.nodeType ==  3)
						continue;
					if(	canvasNode.nodeType ==  11){
						continue;
					}
					canvasNode.render(time);}
					else
					canvasNode.render(time);}
					else blurNode = canvasNode;}}
					
					
					
				layerBuffers[activeBuffer].unbind();
				// getOutput returns this buffer unless the blur pass below replaces it.
				this.currentOutput = layerBuffers[activeBuffer];
				
				// two-pass blur through a half-size buffer, currently disabled
				if(false && blurNode != null && blurNode.getEffect() instanceof BlurEffect) {
					int bufferWidth = GLState.viewportWidth;
					int bufferHeight = GLState.viewportHeight;
					
					BlurEffect blur = ((BlurEffect)blurNode.getEffect());
					blur.setMode(0);

					int width=bufferWidth/2;
					int height=bufferHeight/2;
					GLES20.glViewport(0, 0, width, height);
					GLState.saveViewport();
					tempBuffer.setSizeAdjusted(width, height);	
					tempBuffer.applyViewport(false);	
					quadRenderer.apply();
					quadRenderer.bindTexture(0, this.currentOutput.getTextureHolder());
					quadMesh.draw();
					quadRenderer.unbind();
					
					blurNode.render(time);
					
					tempBuffer.unbind();
					this.currentOutput = tempBuffer;
					currentOutput = layerBuffers[activeBuffer];
					
					
					GLES20.glViewport(0, 0, bufferWidth, bufferHeight);		
					GLState.saveViewport();
					
					
					currentOutput.applyViewport(false);

					quadRenderer.apply();
					quadRenderer.bindTexture(0, tempBuffer.getTextureHolder());
					quadMesh.draw();
					quadRenderer.unbind();
					blur.setMode(1);
					blurNode.render(time);
					currentOutput.unbind();
				}

				if(blurNode != null){
					int bufferWidth = GLState.viewportWidth;
					int bufferHeight = GLState.viewportHeight;
					int targetWidth = bufferWidth;
					int targetHeight = bufferHeight;
					
					// When the shorter side is under 512, the longer side becomes 512 and the
					// other follows the aspect ratio: 640x360 gives 512x288, while 1280x720 is
					// kept as it is.
					if((bufferWidth >= bufferHeight) && (bufferHeight < 512)){
						targetWidth = 512;
						targetHeight = (int) ((float) bufferHeight / (float) bufferWidth * 512.0f);
					}else if((bufferWidth < bufferHeight) && (bufferWidth < 512)){
						targetHeight = 512;
						targetWidth = (int) ((float) bufferWidth / (float) bufferHeight * 512.0f);
					}
					

					scaleBuffer.setSizeAdjusted(targetWidth, targetHeight);	
					scaleBuffer.applyViewport(false);


					// The composed frame is copied into scaleBuffer, and blurNode then draws over
					// that copy, which becomes the output.
					quadRenderer.apply();
					quadRenderer.bindTexture(0, currentOutput.getTextureHolder());
					quadMesh.draw();
					quadRenderer.unbind();	
					
					
					blurNode.render(time);
					scaleBuffer.unbind();
					this.currentOutput = scaleBuffer;
					
				}
			}
		}	
	}
	
	public FxFrame getOutput() {
		// Before any frame is drawn, the first layer buffer stands in as output; the caller gets
		// its texture holder, not the buffer.
		if(currentOutput == null) currentOutput = layerBuffers[0]; 
		return this.currentOutput.getTextureHolder();
	}
	
	@Override
	public void onCreateObject() {
		released=true;
	}
	@Override
	public boolean isObjectCreated() {
		return released;
	}
	
	
	
	class LayerComparator implements Comparator 
	{
		@Override
		public int compare(Object object1, Object object2) {
			return compareDepth((FrameEncoder) object1, (FrameEncoder) object2);
		}
		public int compareDepth(FrameEncoder lhs, FrameEncoder rhs) {
			return lhs.pendingFlags - rhs.pendingFlags;
		}

	}
}
