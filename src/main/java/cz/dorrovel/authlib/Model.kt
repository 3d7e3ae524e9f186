package cz.dorrovel.authlib
