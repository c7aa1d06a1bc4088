package ni2.likewind.io;

import java.io.File;
import java.io.FilenameFilter;

import ni2.likewind.image.ImageLoader;

/**
 * 크롤링을 하려는 파일을 넘기거나, 전/다음 파일을 읽어들일 수 있는 클래스.
 * 읽어들인 목록에 없는 파일이 넘어온 경우는 해당 디렉토리를 다시 스캔한다.
 */
public class DirectoryCrawler {

	public FilenameFilter nameFilter = new FilenameFilter(){
		public boolean accept(File dir, String name){
			name = name.toLowerCase();
			for(String ext : ImageLoader.SUPPORTED_FILE_TYPES){
				if(name.endsWith("."+ext)) return true;
			}
			return false;
		}
	};

	private File[] files;
	private int selectedIndex;

	/**
	 * 파일을 읽어들임. 읽어들일 파일이 기존 목록에 있는 파일이라면 해당 디렉토리는 다시 읽지 않음.
	 * 지원되지 않는 형식의 경우는 읽지 않음.
	 */
	public void crawl(String fileName){
		// Skips the rescan only when the path string equals a listed entry exactly; a differently
		// spelled path to the same file rescans. A listed file is still selected.
		if(files!=null){
			for(int i=0; i<files.length; i++){
				if(fileName.equals(files[i].getPath())){
					selectedIndex = i;
					return;
				}
			}
		}
		// A bare file name is taken from the working directory, so it has a parent to list.
		File file = new File(fileName).getAbsoluteFile();
		File[] fileNames = new File(file.getParent()).listFiles(nameFilter);
		if(fileNames==null) return;

		files = fileNames;
		for(int i=0; i<fileNames.length; i++){
			// If the file is not in the filtered list, selectedIndex keeps its previous value.
			if(file.equals(fileNames[i])) selectedIndex = i;
		}
	}

	/**
	 * 읽어들인 지원되는 파일의 수
	 */
	public int count(){
		// -1 means nothing has been crawled yet, as opposed to 0 for an empty directory.
		return (files!=null)? files.length: -1;
	}

	/**
	 * 현재 선택된 파일의 index.
	 */
	public int index(){
		return (files!=null)? selectedIndex: -1;
	}

	public File next(){
		File file = null;
		if(files!=null){
			int nextIndex = selectedIndex+1;
			if(nextIndex<files.length){
				file = files[nextIndex];
				selectedIndex = nextIndex;
			}
		}
		return file;
	}

	public File previous(){
		File file = null;
		if(files!=null && selectedIndex>0){
			// Moves selection only when not already at the first file; at the start it returns
			// null and leaves the index alone.
			file = files[--selectedIndex];
		}
		return file;
	}
}
