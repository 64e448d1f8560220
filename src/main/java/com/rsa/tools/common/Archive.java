package com.rsa.tools.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

/**
 * This class is responsible for creating a jar file with contents in a given directory
 */
public class Archive {

    /**
     * Creates a list of files and directories within the given directory.
     * @param baseDirectory
     *            the full path of the directory to create the file list from
     * @return a list of resources that are within the given directory.
     * @throws FileNotFoundException
     *             if there is no directory corresponding to path
     */
    public static List<File> getFileList(String baseDirectory) throws FileNotFoundException {

        // Recursive walk; every file and directory below baseDirectory is returned as an absolute
        // File, sorted.
        File currentDir = new File(baseDirectory);
        checkDirectory(currentDir);
        List<File> fileList = new ArrayList<File>();

        File[] startingFileList = currentDir.listFiles();
        List<File> fileDirs = Arrays.asList(startingFileList);

        Iterator<File> fileIter = fileDirs.iterator();

        File file = null;
        while (fileIter.hasNext()) {
            file = fileIter.next();
            file = file.getAbsoluteFile();
            // Directories are listed as well as files, and each one is followed by its own
            // contents.
            fileList.add(file);
            // Anything that is not a plain file is descended into, so an unreadable subdirectory
            // throws from checkDirectory.
            if (!file.isFile()) {
                List<File> dList = getFileList(file.getPath());
                fileList.addAll(dList);
            }
        }
        // File ordering compares path strings, so each directory sorts before its contents, e.g.
        // /a before /a/b. The sort runs again at every level of recursion.
        Collections.sort(fileList);

        return fileList;
    }


    /**
     * A missing path gives FileNotFoundException. Null, a non-directory or an unreadable directory
     * give IllegalArgumentException.
     */
    static void checkDirectory(File inputDirectory) throws FileNotFoundException {

        if (inputDirectory == null) {
            throw new IllegalArgumentException("Directory " + inputDirectory + " must not be null.");
        }
        if (!inputDirectory.exists()) {
            throw new FileNotFoundException("Directory " + inputDirectory + " does not exist.");
        }
        if (!inputDirectory.isDirectory()) {
            throw new IllegalArgumentException(inputDirectory + " is not a directory.");
        }
        if (!inputDirectory.canRead()) {
            throw new IllegalArgumentException("Cannot access directory " + inputDirectory);
        }
    }

    /**
     * Components come back leaf first, e.g. /a/b/c gives [c, b, a, ""], with the root's empty name
     * last.
     */
    static List<String> getPathComponents(File inputFile) throws FileNotFoundException, IOException {

        List<String> pathComp = new ArrayList<String>();
        // Canonical paths resolve ".", ".." and symbolic links, so both lists start from the same
        // root form and their common prefix can be matched.
        File temp = inputFile.getCanonicalFile();
        while (temp != null) {
            pathComp.add(temp.getName());
            temp = temp.getParentFile();
        }
        return pathComp;
    }


    /** This method compares (from right one element to the left) a pair of lists and creates a relative path
     * from the elements out of difference between the directory structures.
     * @param rootDir
     * @param absDir
     * @return
     */
    private static String mergePathLists(List<String> rootDir, List<String> absDir) {

        String relativePath = "";
        int i = rootDir.size() - 1;
        int j = absDir.size() - 1;
        // Strips the shared root-side prefix, walking from the root end of both leaf-first lists.
        while (i >= 0 && j >= 0 && rootDir.get(i).equals(absDir.get(j))) {
            i--;
            j--;
        }

        // One ".." per leftover component of the root path.
        for (; i >= 0; i--) {
            // The ".." parts use the platform separator while later parts use "/". On Windows,
            // root C:\a\x and file C:\a\b give "..\b".
            relativePath = relativePath + ".." + File.separator;
        }
        // Stops at index 1 so the leaf is appended without a trailing separator; e.g. root /a,
        // file /a/b/c gives "b/c".
        for (; j >= 1; j--) {
            relativePath = relativePath + absDir.get(j) + "/";
        }
        // If absFile equals rootFile, j is -1 here and get throws.
        relativePath = relativePath + absDir.get(j);

        return relativePath;
    }

    /**
     * This method calls the mergePath method to create a relative path.
     * @param rootFile
     * @param absFile
     * @return
     * @throws FileNotFoundException
     * @throws IOException
     */
    public static String createRelativePath(File rootFile, File absFile) throws FileNotFoundException, IOException {
        List<String> rootList = getPathComponents(rootFile);
        List<String> absList = getPathComponents(absFile);
        return mergePathLists(rootList, absList);
    }

    /**
     * This method creates a archive file from the root file's directory structure.
     * @param archivePath
     * @param archiveFile
     * @throws FileNotFoundException
     * @throws IOException
     */
    public void create(String archivePath, String archiveFile) throws FileNotFoundException, IOException {
        create(archivePath, new File(archiveFile));
    }

    public void create(String archivePath, File archiveFile) throws FileNotFoundException, IOException {

        // The list is taken before the output stream is created, so an archive file that does not
        // exist yet is not packed into itself, even when it lies under archivePath.
        List<File> dirList = getFileList(archivePath);
        Iterator<File> dirIterator = dirList.iterator();
        // No manifest is passed, so the jar is written without one.
        JarOutputStream jos = new JarOutputStream(new FileOutputStream(archiveFile));
        byte[] writeBuffer = new byte[1024];

        while (dirIterator.hasNext()) {
            File listElement = dirIterator.next();
            // The relative path is built against the given root, so jar entries hold no absolute
            // prefix.
            String relPath = createRelativePath(new File(archivePath), listElement);
            // Directories get no entries of their own; they appear only through file entry paths.
            if (listElement.isDirectory()) {
                continue;
            }
            // Entries are named by their path below archivePath and written in sorted order.
            JarEntry entry = new JarEntry(relPath);
            jos.putNextEntry(entry);
            FileInputStream fStream = new FileInputStream(listElement);
            try {
                int bytesRead;
                while ((bytesRead = fStream.read(writeBuffer)) != -1) {
                    jos.write(writeBuffer, 0, bytesRead);
                }
            } finally {
                fStream.close();
            }
            jos.closeEntry();
        }
        jos.close();
    }
}
