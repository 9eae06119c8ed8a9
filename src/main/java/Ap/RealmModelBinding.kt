package Ap

typealias RealmModelBinding = io.AppVersion
