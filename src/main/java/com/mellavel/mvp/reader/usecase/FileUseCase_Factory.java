/*
 * Dagger factory shared as one instance; each get() builds a new FileUseCase with no dependencies.
 */
package com.mellavel.mvp.reader.usecase;

import dagger.internal.Factory;

public final class FileUseCase_Factory implements Factory<FileUseCase> {

    private static final FileUseCase_Factory INSTANCE = new FileUseCase_Factory();

    @Override
    public FileUseCase get() {
        return new FileUseCase();
    }

    public static Factory<FileUseCase> create() {
        return INSTANCE;
    }
}
