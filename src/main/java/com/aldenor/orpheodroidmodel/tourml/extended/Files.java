/*
 * Holds the FileInfo entries of a files element and looks one up by id.
 */
package com.aldenor.orpheodroidmodel.tourml.extended;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;

public class Files {

    @ElementList(entry = "FileInfo", inline = true, required = false)
    private List<FileInfos> infos = new ArrayList<>();

    public List<FileInfos> getInfos() {
        return infos;
    }

    public void setInfos(List<FileInfos> infos) {
        this.infos = infos;
    }

    /**
     * Walks the list in order and returns the first entry whose id equals the argument, or null
     * when none match.
     */
    public FileInfos getInfos(String id){
        for(FileInfos f: infos){
            if(f.getId().equals(id))
                return f;
        }
        return null;
    }
}
