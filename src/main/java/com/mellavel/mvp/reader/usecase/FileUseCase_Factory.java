package com.mellavel.mvp.reader.usecase;

import a.a.a_2;

public final class FileUseCase_Factory implements a_2<FileUseCase> {

    /**
     * One shared factory instance, but every get() returns a new FileUseCase.
     */
    private static final FileUseCase_Factory INSTANCE = new FileUseCase_Factory();

    @Override
    public FileUseCase get() {
        return new FileUseCase();
    }

    public static a_2<FileUseCase> create() {
        return INSTANCE;
    }
}
