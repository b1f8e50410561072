/*
 * Deletes a file tree when passed to Files.walkFileTree. Each file is removed when it is visited.
 * Each directory is removed after its contents, but only when mDeleteDirectories is set, so a
 * false flag empties directories and keeps the folder structure.
 */
package com.huawei.ohos.localability;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;

class DeleteFileVisitor extends SimpleFileVisitor<Path> {
    // whether visited directories are deleted after their contents
    final boolean mDeleteDirectories;

    /**
     * The parent argument is not stored or used.
     */
    DeleteFileVisitor(JsFormCache parent, boolean deleteDirectories) {
        mDeleteDirectories = deleteDirectories;
    }

    @Override
    public FileVisitResult visitFile(Path path, BasicFileAttributes attrs) throws IOException {
        Files.delete(path);
        return FileVisitResult.CONTINUE;
    }

    @Override
    public FileVisitResult postVisitDirectory(Path dir, IOException e) throws IOException {
        if (mDeleteDirectories) {
            Files.delete(dir);
        }
        return FileVisitResult.CONTINUE;
    }
}
