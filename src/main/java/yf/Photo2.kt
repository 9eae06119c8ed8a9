package yf

typealias Photo2 = com.dranovan.classifieds.model.Photo
