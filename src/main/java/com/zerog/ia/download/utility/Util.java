package com.zerog.ia.download.utility;

import java.io.File;

public class Util{

  public static String prepFileName(String _fileNameToPrep){

    // replace all occurrences of '\' with '/'
    _fileNameToPrep = _fileNameToPrep.replace('\\','/');
    return _fileNameToPrep;
   
  }

  public static boolean makeLeadingDirectories(File _dirsToMake){
    return makeLeadingDirectories(_dirsToMake.getPath());
  }

  // accepts only directory paths
  public static boolean makeLeadingDirectories(String _dirsToMake){

    int lastIndex = -1;
    int curIndex;
    String curDirName = null;

    _dirsToMake = prepFileName(_dirsToMake);
	
    while ((curIndex = _dirsToMake.indexOf('/',(lastIndex + 1))) >= 0){

     curDirName = _dirsToMake.substring(0,curIndex);
     (new File(curDirName)).mkdir();
	
     lastIndex = curIndex;
    }

    // make sure the new directory(s) was (were) created
    return (new File(curDirName)).exists();
  }


  public static String addNewlines(String _msg, int _lineLength) {

    if (_msg == null){
      return _msg;
    }
    else if (_msg.length() <= _lineLength) {
      return _msg;
    }

    int curIndex = 0;
    String curPortion;
    int lastSpaceIndex;
    String text = new String();

    try{
      while (true){

	curPortion = _msg.substring(curIndex,(curIndex + _lineLength));
   
	lastSpaceIndex = curPortion.lastIndexOf(' ');
	if (lastSpaceIndex >= 0){
	  curPortion = curPortion.substring(0,(curPortion.lastIndexOf(' ') + 1));
	}

	// increment the current index by the size of the current line
	curIndex += curPortion.length();
		
	text += (curPortion + "\n");
      }
    }
    // get the portion of the string after where we added newlines
    // and break out of the loop
    catch(Exception e){

      text += _msg.substring(curIndex);
    }

    return text;
  }


}
