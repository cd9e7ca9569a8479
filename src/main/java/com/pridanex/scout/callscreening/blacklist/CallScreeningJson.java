/*
 * Holds one JSON text with an integer id. Nothing in the class sets id, so it stays 0 after
 * construction.
 */
package com.pridanex.scout.callscreening.blacklist;

import java.io.Serializable;

public class CallScreeningJson implements Serializable {

  private int id;


  private String jsonString;

  public CallScreeningJson(String jsonString) {
    this.jsonString = jsonString;
  }

  public int getId() {
    return id;
  }


  public String getJsonString() {
    return jsonString;
  }

}
