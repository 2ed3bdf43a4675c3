/*
 * Subtype of FxStickerEntity that adds no fields or behavior of its own.
 */
package org.dradelor.videoeditor.database;

public class FxThemeStickerEntity extends FxStickerEntity {
}
