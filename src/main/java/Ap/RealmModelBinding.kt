package Ap

typealias RealmModelBinding = io.RealmModelBinding
