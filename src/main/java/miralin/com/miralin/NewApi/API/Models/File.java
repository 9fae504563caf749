/*
 * Carries one file's metadata and its content as a string, and converts it to and from an org.json
 * JSONObject using the key constants declared below. transfertToJson writes each field under its
 * key and rethrows any failure with the key name in front. fileDTOAdaptor reads the fields back,
 * filling defaults for the ids and coordinates but letting a missing string or boolean key throw.
 * Both return null for null input. A round trip isn't exact: an idFile of zero or less isn't
 * written, so reading it back yields -1.
 */
package miralin.com.miralin.NewApi.API.Models;

import org.json.JSONObject;

public class File {


    private Integer idFile;
    private Integer idBranchRoot;
    private Integer idContact;
    private String originalName;
    private String mimeType;
    private String extension;
    /**
     * File content kept as a String; both converters copy it under BYTE_ARRAY as it is, with no
     * encoding or decoding step here.
     */
    private String byteArray;
    private  Boolean compressed;
    private String path;
    private String visibility;
    private Double longitude;
    private Double latitude;
    /*
     * 
     * Constantes (De réception, d'envoi et usage unique)
     */
    private final static String ID_FILE = "idFile";
    private final static String ID_BRANCH_ROOT = "idBranchRoot";
    private final static String ID_CONTACT = "idContact";
    private final static String ORIGINAL_NAME = "originalName";
    private final static String MIME_TYPE = "mimeType";
    private final static String EXTENSION = "extension";
    private final static String BYTE_ARRAY = "byteArray";
    private final static String COMPRESSED = "compressed";
    private final static String PATH = "path";
    private final static String VISIBILITY = "visibility";
    private final static String LONGITUDE = "longitude";
    private final static String LATITUDE = "latitude";


    public Integer getIdFile() {
        return idFile;
    }
    public void setIdFile(Integer idFile) {
        this.idFile = idFile;
    }
    public Integer getIdBranchRoot() {
        return idBranchRoot;
    }
    public void setIdBranchRoot(Integer idBranchRoot) {
        this.idBranchRoot = idBranchRoot;
    }
    public Integer getIdContact() {
        return idContact;
    }
    public void setIdContact(Integer idContact) {
        this.idContact = idContact;
    }
    public String getOriginalName() {
        return originalName;
    }
    public void setOriginalName(String originalName) {
        this.originalName = originalName;
    }
    public String getMimeType() {
        return mimeType;
    }
    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }
    public String getByteArray() {
        return byteArray;
    }
    public void setByteArray(String byteArray) {
        this.byteArray = byteArray;
    }
    public String getVisibility() {
        return visibility;
    }
    public void setVisibility(String visibility) {
        this.visibility = visibility;
    }
    
    
    
    
    
    public Double getLongitude() {
        return longitude;
    }
    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }
    public Double getLatitude() {
        return latitude;
    }
    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }
    public String getExtension() {
        return extension;
    }
    public void setExtension(String extension) {
        this.extension = extension;
    }
    
    public Boolean getCompressed() {
		return compressed;
	}
	public void setCompressed(Boolean compressed) {
		this.compressed = compressed;
	}
	
	public void setPath(String path) {
        this.path = path;
    }
    public String getPath() {
        return path;
    }
	/**
	 * Lists every field except longitude and latitude; byteArray is printed whole, so the text
	 * grows with the size of the content.
	 */
	@Override
	public String toString() {
		return "File [idFile=" + idFile + ", idBranchRoot=" + idBranchRoot
				+ ", idContact=" + idContact + ", originalName=" + originalName
				+ ", mimeType=" + mimeType + ", extension=" + extension
				+ ", byteArray=" + byteArray + ", compressed=" + compressed
				+ ", path=" + path + ", visibility=" + visibility + "]";
	}



	/**
	 * Builds a JSONObject from f, or returns null when f is null. Each put sits in its own try, so
	 * a failure is rethrown as a plain Exception whose message starts with the key, for example
	 * "LONGITUDE exception ...". That failure also stops the remaining keys from being added.
	 */
	public static JSONObject transfertToJson(File f)
	            throws Exception {
		
		  JSONObject res = null;
		 if (f != null)
		 {
		
		  res =new JSONObject();
		 
		  try {
		  // idFile is only written when it is set and positive; a value of 0 or -5 leaves the key
		  // out, which fileDTOAdaptor then reads as -1.
		  if (f.getIdFile() != null && f.getIdFile() > 0) {
		  res.put(ID_FILE,   f.getIdFile());
		  }
		  } catch (Exception e) {
		  throw new Exception("ID_FILE exception " + e.toString());
		  }
		 
		  try {
		  // The remaining fields are put without a null check; with the org.json put, a null value
		  // removes the key instead of storing JSON null, so unset fields are simply absent from
		  // the result.
		  res.put(ID_CONTACT,  f.getIdContact());
		  } catch (Exception e) {
		  throw new Exception("ID_CONTACT exception " +e.toString());
		  }
		 
		  try {
		  res.put(ID_BRANCH_ROOT,  f.getIdBranchRoot());
		  } catch (Exception e) {
		  throw new Exception("ID_BRANCH_ROOT exception " + e.toString());
		  }
		 
		  try {
		  res.put( MIME_TYPE,  f.getMimeType());
		  } catch (Exception e) {
		  throw new Exception("MIME_TYPE exception " + e.toString());
		  }
		 
		  try {
			  res.put( EXTENSION,  f.getExtension());
		  } catch (Exception e) {
		  throw new Exception("EXTENSION exception " + e.toString());
		  }
		  
		  try {
			  res.put( VISIBILITY,  f.getVisibility());
		  } catch (Exception e) {
		  throw new Exception("VISIBILITY exception " + e.toString());
		  }
		  
		  try {
			  res.put( ORIGINAL_NAME,  f.getOriginalName());
		  } catch (Exception e) {
		  throw new Exception("ORIGINAL_NAME exception " + e.toString());
		  }
		  
		  try {
			  res.put( LONGITUDE,  f.getLongitude());
		  } catch (Exception e) {
		  throw new Exception("LONGITUDE exception " + e.toString());
		  }
		  
		  try {
			  res.put( LATITUDE,  f.getLatitude());
		  } catch (Exception e) {
		  throw new Exception("LATITUDE exception " + e.toString());
		  }
		  
		  try {
			  res.put( BYTE_ARRAY,  f.getByteArray());
		  } catch (Exception e) {
		  throw new Exception("BYTE_ARRAY exception " + e.toString());
		  }
		  
		  try {
			  res.put( COMPRESSED,  f.getCompressed());
		  } catch (Exception e) {
		  throw new Exception("COMPRESSED exception " + e.toString());
		  }

		  try {
			  res.put( PATH,  f.getPath());
		  } catch (Exception e) {
		  throw new Exception("PATH exception " + e.toString());
		  }

		  
		 }
		  return res;
		 }

	
	/**
	 * Reads a File from jfile, or returns null when jfile is null. The ids fall back to -1 and the
	 * coordinates to 0.0 when their key is missing or not numeric, so -1 marks an id that wasn't
	 * read.
	 */
	public static File fileDTOAdaptor(JSONObject jfile)
            throws Exception {
File res = null;
if (jfile != null) {
res = new File();
 
try {
res.setIdFile(jfile.getInt(ID_FILE));
} catch (Exception e) {
res.setIdFile(-1);
}
 
try {
res.setIdContact(jfile.getInt(ID_CONTACT));
} catch (Exception e) {
res.setIdContact(-1);
}
 
try {
res.setIdBranchRoot(jfile.getInt(ID_BRANCH_ROOT));
} catch (Exception e) {
res.setIdBranchRoot(-1);
}
 
// Unlike the ids, the string fields, compressed and path have no fallback: a missing key throws a
// JSONException out of the method. So a File serialized with a null mimeType, whose key
// transfertToJson leaves out, fails here when read back.
res.setMimeType(jfile.getString(MIME_TYPE));
 
res.setExtension(jfile.getString(EXTENSION));

res.setVisibility(jfile.getString(VISIBILITY));

res.setOriginalName(jfile.getString(ORIGINAL_NAME));

try {
	res.setLongitude(jfile.getDouble(LONGITUDE));
} catch (Exception e) {
	res.setLongitude(0D);
}

try {
	res.setLatitude(jfile.getDouble(LATITUDE));
} catch (Exception e) {
	res.setLatitude(0D);
}

res.setByteArray(jfile.getString(BYTE_ARRAY));

// getBoolean accepts a JSON boolean or the strings "true" and "false"; anything else throws.
res.setCompressed(jfile.getBoolean(COMPRESSED));

res.setPath(jfile.getString(PATH));



}
return res;
}
}
