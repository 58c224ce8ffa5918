/*
 * Returns the shared SimHashSignature instance. On the first request it creates the instance by
 * reflection and stores it in the object cache tied to the given configuration; later requests get
 * the cached instance.
 */
package io.aime.aimemisc.digest;

import io.aime.aimemisc.utils.ObjectCache;

import org.apache.hadoop.conf.Configuration;

public class SignatureFactory {

  public static Signature getSignature(Configuration conf) {
    // The implementation class is fixed here; nothing in conf selects a different one.
    String clazz = SimHashSignature.class.getName();
    ObjectCache objectCache = ObjectCache.get(conf);
    Signature impl = (Signature) objectCache.getObject(clazz);
    if (impl == null) {
      try {
        Class implClass = Class.forName(clazz);
        impl = (Signature) implClass.newInstance();
        objectCache.setObject(clazz, impl);
      }
      catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
        throw new RuntimeException("Couldn't instantiate class: " + clazz, e);
      }
    }
    return impl;
  }

}
