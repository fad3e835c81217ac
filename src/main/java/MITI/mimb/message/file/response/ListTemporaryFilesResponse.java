/*
 * Converts a tree of temporary file entries to and from a MessageObject. deserialize walks
 * "FileItem" children recursively into FileItem nodes, and serialize writes them back under a new
 * "ListTemporaryFilesResponse" child. A directory entry carries nested children and no size or
 * checksum, while a plain file carries size and checksum and no children. deserialize appends to
 * the current files list, so calling it on a populated instance keeps the earlier entries.
 */
package MITI.mimb.message.file.response;

import MITI.mimb.message.MessageObject;

import java.util.ArrayList;
import java.util.Collection;

public class ListTemporaryFilesResponse extends FileResponse {

	private ArrayList<FileItem> files = new ArrayList<FileItem>();

	public ListTemporaryFilesResponse() {
	}

	public ArrayList<FileItem> getFiles() {
		return files;
	}

	public void setFiles(ArrayList<FileItem> files) {
		this.files = files;
	}

	protected void deserialize(MessageObject messageObject) {
		parseFiles(messageObject, files);
	}

	private void parseFiles(MessageObject messageObject, Collection<FileItem> files) {
		for (MessageObject childObject : messageObject.list("FileItem")) {
			files.add(parseFile(childObject));
		}
	}

	private FileItem parseFile(MessageObject fileObject) {
		FileItem item = new FileItem();

		item.fileHandle = fileObject.getAttribute("fileHandle");
		item.name = fileObject.getAttribute("name");
		// Boolean.parseBoolean gives false for null or any text other than "true" (ignoring case),
		// so an entry without this attribute is treated as a plain file.
		item.isDirectory = Boolean.parseBoolean(fileObject.getAttribute("isDirectory"));

		if (!item.isDirectory) {
			try {
				// Long.parseLong throws NumberFormatException on a missing or non-numeric
				// fileSize, so such an entry keeps size 0 instead of failing the whole parse.
				item.size = Long.parseLong(fileObject.getAttribute("fileSize"));
			} catch (NumberFormatException e) {
			}
			item.checksum = fileObject.getAttribute("fileChecksum");
		} else {
			// Recursion through parseFiles lets directories nest to any depth, and a directory
			// with no children still gets a non-null empty list.
			item.children = new ArrayList<FileItem>();
			parseFiles(fileObject, item.children);
		}

		return item;
	}

	protected void serialize(MessageObject messageObject) {
		MessageObject rootObject = messageObject.addChild("ListTemporaryFilesResponse");

		for (FileItem file : files) {
			buildFile(rootObject, file);
		}
	}

	private void buildFile(MessageObject parentObject, FileItem file) {
		MessageObject fileObject = parentObject.addChild("FileItem");

		fileObject.setAttribute("fileHandle", file.fileHandle);
		fileObject.setAttribute("name", file.name);
		fileObject.setAttribute("isDirectory", String.valueOf(file.isDirectory));

		if (file.isDirectory) {
			// children may be null on items built by hand, and such a directory is written with no
			// nested entries.
			if (file.children != null) {
				for (FileItem child : file.children) {
					buildFile(fileObject, child);
				}
			}
		} else {
			fileObject.setAttribute("fileSize", String.valueOf(file.size));
			fileObject.setAttribute("fileChecksum", file.checksum);
		}
	}

	public static class FileItem {
		public String fileHandle;
		public String name;
		public boolean isDirectory;
		public ArrayList<FileItem> children;
		public long size;
		public String checksum;
	}
}
