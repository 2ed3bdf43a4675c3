/*
 * Holds one particle's mutable state (position, per-axis speed, scale, rotation speed and a
 * direction flag) in public fields, set directly or through the full constructor.
 */
package org.dradelor.videoeditor.database;

public class ParticleEntity {

  public float speedx = 0;
  public float speedy = 0;
  public float positionx = 0;
  public float positiony = 0;
  public float scale = 1;
  public float rotationSpeed = 0;
  public boolean c_clockwize = true;
  
  public ParticleEntity() {
  }
  
  /**
   * Arguments run position, speed, rotation speed, then scale, so scale and rotSpeed are easy to
   * swap at call sites.
   */
  public ParticleEntity(float x, float y, float speedx, float speedy, float rotSpeed, float scale, boolean clockwize) {
    this.speedx = speedx;
    this.speedy = speedy;
    this.positionx = x;
    this.positiony = y;
    this.rotationSpeed = rotSpeed;
    this.scale = scale;
    this.c_clockwize = clockwize;
  }
  
}
