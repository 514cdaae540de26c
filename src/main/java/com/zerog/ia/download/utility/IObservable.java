/*
 * Makes Observable's protected setChanged callable from outside; the boolean argument is ignored.
 */
package com.zerog.ia.download.utility;

import java.util.Observable;

public class IObservable extends Observable{

    public void setChanged(boolean state){
	setChanged();
    }
    
}
