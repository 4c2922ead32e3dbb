/*
 * Replaces DexFile.entries under Robolectric. It lists every .class file below the directory
 * holding the app's compiled classes, as dotted class names. That root is found from
 * MainApplication's own class file by climbing one directory per package segment.
 */
package com.zaldator.banjiralerts;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import dalvik.system.DexFile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host has no dex: Sugar ORM's scan for table classes gets the app's compiled classes instead.
 */
@Implements(DexFile.class)
public class ShadowDexFile {

    @Implementation
    protected Enumeration<String> entries() throws IOException, URISyntaxException {
        String appClass = MainApplication.class.getName().replace('.', '/') + ".class";
        // MainApplication sits three packages deep, so four getParent calls lead from its class
        // file up to the output root. Moving that class to another package would change how many
        // levels are needed.
        Path root = new File(MainApplication.class.getClassLoader().getResource(appClass).toURI()).toPath()
                .getParent().getParent().getParent().getParent();
        try (Stream<Path> files = Files.walk(root)) {
            // The names are collected into a list because the walk stream is closed when the try
            // block ends.
            List<String> names = files.map(path -> root.relativize(path).toString())
                    .filter(name -> name.endsWith(".class"))
                    .map(name -> name.substring(0, name.length() - 6).replace(File.separatorChar, '.'))
                    .collect(Collectors.toList());
            return Collections.enumeration(names);
        }
    }
}
