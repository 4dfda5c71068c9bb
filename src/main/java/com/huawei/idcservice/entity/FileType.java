package com.huawei.idcservice.entity;

public class FileType
{
    
}
