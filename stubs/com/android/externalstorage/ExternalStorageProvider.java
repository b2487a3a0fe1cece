// Stand-in for the device's external-storage documents provider (the system app behind
// content://com.android.externalstorage.documents), which no registry serves: not the real one.
// It serves a folder on this machine, the external storage directory, as the volume "primary",
// with only what this app's DocumentFile calls need: look up, create, open and delete a document.
package com.android.externalstorage;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsProvider;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ExternalStorageProvider extends DocumentsProvider {
    private static final String VOLUME = "primary:";

    @Override
    public boolean onCreate() {
        return true;
    }

    /** A document id is the volume and the path under it, e.g. "primary:Download/a.zip". */
    private static File fileFor(String documentId) throws FileNotFoundException {
        if (!documentId.startsWith(VOLUME))
            throw new FileNotFoundException("No volume for " + documentId);
        return new File(Environment.getExternalStorageDirectory(), documentId.substring(VOLUME.length()));
    }

    @Override
    public Cursor queryDocument(String documentId, String[] projection) throws FileNotFoundException {
        MatrixCursor cursor = new MatrixCursor(new String[]{Document.COLUMN_DOCUMENT_ID});
        if (fileFor(documentId).exists())
            cursor.addRow(new Object[]{documentId});
        return cursor;
    }

    /**
     * Adds the type's extension unless the name already carries it, as the device does. An
     * existing file is reused, as the app's default folder does.
     */
    @Override
    public String createDocument(String parentDocumentId, String mimeType, String displayName) throws FileNotFoundException {
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        if (extension != null && !displayName.endsWith("." + extension))
            displayName += "." + extension;
        try {
            new File(fileFor(parentDocumentId), displayName).createNewFile();
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
        return parentDocumentId + "/" + displayName;
    }

    @Override
    public ParcelFileDescriptor openDocument(String documentId, String mode, CancellationSignal signal) throws FileNotFoundException {
        return ParcelFileDescriptor.open(fileFor(documentId), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public void deleteDocument(String documentId) throws FileNotFoundException {
        if (!fileFor(documentId).delete())
            throw new FileNotFoundException("Could not delete " + documentId);
    }

    @Override
    public boolean isChildDocument(String parentDocumentId, String documentId) {
        return documentId.startsWith(parentDocumentId + "/");
    }

    @Override
    public Cursor queryRoots(String[] projection) {
        throw new UnsupportedOperationException("Roots are not served by this stand-in");
    }

    @Override
    public Cursor queryChildDocuments(String parentDocumentId, String[] projection, String sortOrder) {
        throw new UnsupportedOperationException("Listing is not served by this stand-in");
    }
}
