/*
 * Derives run modes from the LEAKBOT system property, which is read once when the class loads. It
 * also opens the output stream for region dumps described by the KEYFILE property. Each mode test
 * is a substring search, so one value such as "online,text" switches on several modes at once.
 * With LEAKBOT unset, every mode test returns false except inLeakbotGUIMode, which then returns
 * true.
 */
package com.ibm.leakbot.entities;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class LeakbotPreferences {

  //TODO: clarify what is mutually exclusive

  static final String _leakbotMode = System.getProperty("LEAKBOT");

  public static boolean inLeakbotMode() {
    return _leakbotMode != null;
  }
  
  public static boolean inLeakbotOnlineMode(){
      return inLeakbotMode() && (_leakbotMode.indexOf("online") != -1);
    }
  
  public static boolean inLeakbotCaptureOnlyMode(){
      return inLeakbotMode() && (_leakbotMode.indexOf("captureonly") != -1);
    }

  /**
   * GUI output applies when Leakbot mode is off, or when the mode string asks for table or swing
   * output.
   */
  public static boolean inLeakbotGUIMode() {
    return (!inLeakbotMode()) || inLeakbotSwingOutputMode();
  }
  
  public static boolean inLeakbotRankOnlyMode(){
    return inLeakbotMode() && (_leakbotMode.indexOf("rankonly") != -1);
  }

  public static boolean inLeakbotSwingOutputMode(){
    return inLeakbotMode() && 
           ((_leakbotMode.indexOf("table") != -1) || (_leakbotMode.indexOf("swing") != -1));
  }

  public static boolean inLeakbotTextOutputMode(){
    return inLeakbotMode() && (_leakbotMode.indexOf("text") != -1);
  }
  
  public static boolean inLeakbotRegionDumpMode() {
    return inLeakbotMode() && (_leakbotMode.indexOf("regiondump") != -1);
  }
  
  /**
   * Uses the text after the first '=' in KEYFILE. A value containing ':' is taken as host:port and
   * opens a socket; any other value is a file path. Returns null when KEYFILE is unset, empty
   * after the '=', or cannot be opened.
   */
  public static OutputStream getRegionDumpStream() {
    String streamInfo = System.getProperty("KEYFILE");
    if (streamInfo != null) {
      // If there is no '=', indexOf gives -1 and the whole value is kept. For example, "k=h:9000"
      // becomes "h:9000", and "dump.txt" stays "dump.txt".
      streamInfo = streamInfo.substring(streamInfo.indexOf('=') + 1);
      if (streamInfo.length() > 0) {
        int idx = streamInfo.indexOf(':');
        if (idx != -1) {
          //open a socket
          String address = streamInfo.substring(0,idx);
          // A non-numeric port raises NumberFormatException. The catches below do not handle it,
          // so it reaches the caller.
          int port = Integer.parseInt(streamInfo.substring(idx + 1));
          
          System.err.println("opening socket connection...");
          System.err.println("\t|- to this machine: \""+address+"\"");
          System.err.println("\t|- at this port: "+port);
          try {
            InetAddress addr = InetAddress.getByName(address);
            Socket socket = new Socket(addr, port);
            return new BufferedOutputStream(socket.getOutputStream());
          }
          catch (UnknownHostException  e) {
            // could not find host
            System.err.println("\t|- ERROR: host not reachable");
            return null;
          }
          catch (IOException e) {
            // could not contact host
            System.err.println("\t|- ERROR: couldn't open a socket");
            return null;
          }
        }
        else {
          // create a file
          try {
            File f = new File(streamInfo);
            // Any existing file is deleted and recreated empty, so earlier dump contents are lost.
            f.delete();
            f.createNewFile();
            return new FileOutputStream(f);
          }
          catch (IOException e) {
            System.err.println("ERROR: couldn't create output region file");
            return null;
          }
        }
      }
    }
    return null;
  }
}
