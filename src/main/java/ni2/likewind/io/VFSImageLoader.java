/*
 * Opens a jar, zip or tar through Commons VFS using a URI built from the archive type and the
 * file's canonical path. It decodes the first directly contained entry that SWT can read into an
 * Image on the given device, or returns null when there is none.
 */
package ni2.likewind.io;

import java.io.File;
import java.io.IOException;

import ni2.likewind.image.ImageLoader;

import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.FileSystemManager;
import org.apache.commons.vfs.VFS;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Image;

/**
 * 이미지가 포함된 archive 로부터 이미지를 추출한다.
 */
public class VFSImageLoader {

	public Image loadFromArchive(Device device, String fileName, String archiveType){
		try{
			File file = new File(fileName);
			// If the canonical path cannot be resolved, the trace is printed and the name is used
			// as given.
			fileName = file.getCanonicalPath();
		} catch(IOException e1){
			e1.printStackTrace();
		}
		
		Image image = null;
		try{
			FileSystemManager fsManager = VFS.getManager();
			String uri = archiveType+":/"+fileName;
			FileObject archive = fsManager.resolveFile(uri);
			FileObject[] children = archive.getChildren();
			// 아카이브 안에서 처음 발견된 SWT 지원 이미지만 로딩한다.
			for (FileObject o : children){
				if(ImageLoader.canLoadFromSWT(o.getName().getBaseName())){
					image = new Image(device, o.getContent().getInputStream());
					o.getContent().close();
					break;
				}
			}
			fsManager.closeFileSystem(archive.getFileSystem());
		} catch(FileSystemException e){
			e.printStackTrace();
		}
		return image;
	}
}
