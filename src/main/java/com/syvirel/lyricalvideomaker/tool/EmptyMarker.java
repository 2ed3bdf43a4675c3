/*
 * Declares a member-less interface that types can implement as a tag.
 */
package com.syvirel.lyricalvideomaker.tool;

public interface EmptyMarker  {

}
