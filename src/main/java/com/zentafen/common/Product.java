package com.zentafen.common;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * the class Product
 */
public class Product {
   private String name = null;
   private String version = null;
   private String patch = null;
   private String buildId = null;
   private String configFile = null;
   private static Product product = null;   
    
   /**
    * constructor
    * initialize product with the config file that contains properties
    */
   public Product(String configFile) {
      this.configFile = configFile;
      // The file is read at once. If it is missing or unreadable, no exception escapes and the
      // fields stay null.
      load();
   }

   /**
    * get the build Id
    * @return the build Id for this product
    */
   public String getBuildId(){
      return buildId;
   }

   /**
    * get the patch Id
    * @return the patch Id for this product
    */
   public String getPatch(){
      return patch;
   }

   /**
    * get the version of this product
    * @return the version of this product
    */
   public String getVersion(){
      return version;
   }

  /**
   * load properties from config file
    */
   private void load(){
      FileInputStream fis = null;
      try {
         fis = new FileInputStream(configFile);
         Properties p = new Properties();
         p.load(fis);
         version = p.getProperty("version");
         patch = p.getProperty("patch");
         // The build Id is stored under "buildNumber"; save writes it back under the same key.
         buildId = p.getProperty("buildNumber");
         name = p.getProperty("name");
      }catch (FileNotFoundException e) {
         //todo: add some log
      }catch (IOException e) {
         //todo: add some log
      }finally {
         if (null != fis) {
            try {
               fis.close();
            } catch (IOException e) {
               //todo: add some log
            }
         }
      }
   }

   /**
    * save the current properties back to config file
    */
   public void save() throws Exception{
      FileInputStream fis = new FileInputStream(configFile);
      Properties p = new Properties();
      try {
         p.load(fis);
      } finally {
         fis.close();
      }
      // The file is read before this stream opens, because opening it truncates the file;
      // reversing the order would lose every other key.
      FileOutputStream fos = new FileOutputStream(configFile);
      try {
         // version must be non-null here: Properties rejects null values with
         // NullPointerException.
         p.setProperty("version", version);
         // patch and buildId are written only when set, so null keeps the file's current values;
         // name is never written.
         if (null !=  patch)
         {
            p.setProperty("patch", patch);
         }
         if (null != buildId)
         {
            p.setProperty("buildNumber", buildId);
         }

         p.store(fos, "");
      } finally {
         fos.close();
      }
   }

   /**
    * get the name of this product
    * @return the name of this product
    */
   public String getName() {
      return name;
   }

   /**
    * set the internal build Id
    * @param buildId
    */
   public void setBuildId(String buildId) {
      this.buildId = buildId;
   }

   /**
    * set the name of this product
    * @param name
    */
   public void setName(String name) {
      this.name = name;
   }

   /**
    * set the patch
    * @param patch
    */
   public void setPatch(String patch) {
      this.patch = patch;
   }

   /**
    * set the version
    * @param version
    */
   public void setVersion(String version) {
      this.version = version;
   }

}
