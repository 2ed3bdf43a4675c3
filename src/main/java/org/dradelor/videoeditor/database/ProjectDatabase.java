/*
 * Serializable class with no fields besides its version number, so a serialized instance records
 * only the class itself.
 */
package org.dradelor.videoeditor.database;

import java.io.Serializable;

/**
 * The project of the older trim screen that drafts keep beside the editor's MediaDatabase. The
 * native transcoder reads it as a whole; nothing in the app reads a member of it.
 */
public class ProjectDatabase implements Serializable {

    private static final long serialVersionUID = 1L;
}
