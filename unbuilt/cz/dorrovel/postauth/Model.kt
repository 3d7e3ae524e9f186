package cz.dorrovel.postauth
