package com.dalmenia.betdroid_lib.wrapper_handler.nevada.ui;

import java.io.Serializable;

/** The location-boundary check result a location options screen is opened for ("LocationOption" extra). */
public class BoundaryResultDetails implements Serializable {
    private static final long serialVersionUID = 1L;
}
