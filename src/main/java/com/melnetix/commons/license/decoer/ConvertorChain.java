/*
 * Convertor that decrypts by passing text through each added convertor in the order they were
 * added; encrypt is not supported and returns null.
 */
package com.melnetix.commons.license.decoer;

import com.melnetix.commons.cipher.convertor.Convertor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * @description 转换器链
 */
public class ConvertorChain implements Convertor {
  private final List convertors = new ArrayList();
  
  public final void addConvertor(Convertor convertor) {
    convertors.add(convertor);
  }
  
  public final String decryptAll(String textIn) {
    String cache = textIn;

    Convertor convertor;
    // The update clause runs after each next(), so with convertors A then B the result is
    // B.decrypt(A.decrypt(text)). An empty chain returns the input unchanged.
    for (Iterator i = convertors.iterator(); i.hasNext(); cache = (String) convertor.decrypt(cache)) {
      convertor = (Convertor) i.next();
    }
    return cache;
  }
  
  @Override
  public Object decrypt(Object indata) {
    return decryptAll((String) indata);
  }
  
  @Override
  public Object encrypt(Object indata) {
    return null;
  }
}
