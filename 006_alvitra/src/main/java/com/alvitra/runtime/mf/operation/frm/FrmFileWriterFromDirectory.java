package com.alvitra.runtime.mf.operation.frm;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Builds an FRM file from a directory structure. No additional transformation is done.
 *
 */
public class FrmFileWriterFromDirectory {

    public static void main(String[] args) throws IOException {
        // Arguments: the source directory, then the target FRM path.
        String frmDir = args[0];
        String targetFrm = args[1];
        
        File targetFrmFile = new File(targetFrm);
        
        try (FrmFileWriter fw = new FrmFileWriter(targetFrmFile.getAbsolutePath())) {
            // Write the manifests first.
            addFile(fw, frmDir, FrmFile.MANIFEST);
            addFile(fw, frmDir, FrmFile.BUILD_MANIFEST);

            // Browse and process all files in the directory.
            addFiles(Paths.get(frmDir), Paths.get(frmDir), fw);
        }
    }
    
    /**
     * Adds one SINGLE file to FRM if it exists inside the given directory.
     */
    private static void addFile(FrmFileWriter fw, String dir, String fileName) throws IOException {
        File file = new File(dir, fileName);
        if (file.exists()) {
            fw.addFile(fileName, file);
        }
    }
    
    private static void addFiles(Path root, Path dir, FrmFileWriter fw) throws IOException {
        // Entries are named relative to root; for example, root /a and file /a/x/y.txt give
        // "x/y.txt".
        List<Path> files;
        try (Stream<Path> listing = Files.list(dir)) {
            files = listing.collect(Collectors.toList());
        }
        for (Path file : files) {
            // Manifest files are skipped; they were added first.
            if (file.toFile().isDirectory()) {
                fw.addDirectory(root.relativize(file).toString(), file.toFile());
                addFiles(root, file, fw);
            } 
            else if (!root.relativize(file).equals(Paths.get(FrmFile.BUILD_MANIFEST)) && !root.relativize(file).equals(Paths.get(FrmFile.MANIFEST)) ){
                    fw.addFile(root.relativize(file).toString(), file.toFile());
                }
        }
    }
}
