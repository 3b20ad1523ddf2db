import java.io.File;
import java.io.IOException;
import java.security.AccessController;
import java.security.PrivilegedAction;

 class PlaybackTask implements PrivilegedAction
	{
		private final String path;

		private final String name;

		private final RPApplet applet;

		private final RPApplet host;
		private final boolean useDefaultDir;

		PlaybackTask(RPApplet host, String path, String name, RPApplet applet, boolean useDefaultDir)
		{
		    this.host = host;
		    this.path = path;
		    this.name = name;
		    this.applet = applet;
		    this.useDefaultDir = useDefaultDir;
		}

		public Object run() 
		{
			boolean success = false;

			String f_path = path;
			String f_name = name;

			// Stop any current record/playback activity
			if (host.audio.isRec())
			{
				host.STOP_RP(decrypt(""));
			}
			else
			if (host.audio.isPlay())
			{
				host.STOP_RP(decrypt(""));
			}

			if (!AppConfig.playbackEnabled)
			{
				return new Boolean(false);
			}

			// Only continue while neither native audio object is set
			success = (host.audioInput == null) && (host.audioOutput == null);

			if (!success)
			{
				return new Boolean(false);
			}
			System.out.println(decrypt(""));

			// If the caller hasn't provided a path or a filename to play back,
			//  show a file chooser
			if ((path == null) && (name == null))
			{
				// Create a file chooser to let the user select the resources they wish to play
				FileChooserAction fca = new FileChooserAction(applet, false);
				AccessController.doPrivileged(fca);

				f_path = fca.getPath();
				f_name = fca.getFilename();
			}

			// If the resource to play wasn't specified, exit
			if (f_name.equals(""))
			{
				host.setStatus(AppConfig.errNoFileName, AppConfig.msgNoFileName);
				System.out.println(decrypt(""));
				success = false;

				return new Boolean(false);
			}

			// If no extension was specified, add the default one
			int ext_sep_pos = f_name.indexOf("");
			if (ext_sep_pos == -1)
			{
				f_name = f_name + AppConfig.fileExtension;
			}

			// Check the file name with the applet
			int length = RPApplet.checkFileName(host, f_name);
			if (length == -1)
			{
				// Without a path, fall back to the default directory
				if (f_path == null)
				{
					String basePath = AppConfig.contentPath;
					if (basePath == null)
					{
						basePath = AppConfig.defaultPath;
					}	
					f_path = basePath; 	
					System.out.println(decrypt("")+f_path);
				}
				else
				if (f_path.equals(""))
				{
					String basePath = AppConfig.contentPath;
					if (basePath == null)
					{
						basePath = AppConfig.defaultPath;
					}
					f_path = basePath;	
					System.out.println(decrypt("")+f_path);
				}
				else
				// Resolve the given path against the default directory
				if (f_path.startsWith(""))
				{
					String basePath = AppConfig.contentPath;
					if (basePath == null)
					{
						basePath = AppConfig.defaultPath;
					}
					f_path = basePath + System.getProperty(decrypt("")) + f_path + System.getProperty(decrypt(""));
					System.out.println(decrypt("") + f_path);
					File f_base = new File(basePath);
					if (!isInside(f_base, new File(f_path)) || !isInside(f_base, new File(f_path, f_name)))
					{
						return new Boolean(false);
					}
				}
				else
				{
					if (f_path.startsWith(""))
					{	
						f_path = AppConfig.rootPath + (useDefaultDir ? decrypt("") : "") + host.replaceAll(f_path, decrypt(""), "") + System.getProperty(decrypt("")); 
						File f_root = new File(AppConfig.rootPath);
						if (!isInside(f_root, new File(f_path)) || !isInside(f_root, new File(f_path, f_name)))
						{
							return new Boolean(false);
						}
					}
					System.out.println(decrypt("") + f_path);
				}
				
				File f_file = new File(f_path);
				FileExistsAction existsAction = new FileExistsAction(f_file);
				AccessController.doPrivileged(existsAction);
				System.out.println(decrypt("") + existsAction.getValue());

				success = existsAction.getValue();

				if (success)
				{
					System.out.println(decrypt("")  + f_name);
				}
				else
				{
					return new Boolean(false);
				}
			}
			else
			{
				host.setStatus(AppConfig.errFileCheck, AppConfig.msgFileCheck);
				System.out.println(decrypt(""));

				return new Boolean(false);
			}

			// Grab the content of the file as a byte array in preparation
			//  for playback
			byte[] buffer = RPApplet.readFileBytes(applet, f_path, f_name);

			if (buffer.length == 1)
			{
				System.out.println(decrypt("") + f_path + "" + f_name);
				
				if (buffer[0] == (byte) AppConfig.errFileNotFound)
				{
					host.setStatus(AppConfig.errFileNotFound, AppConfig.msgFileNotFound);
					System.out.println(decrypt(""));

					return new Boolean(false);
				}
				else
				if (buffer[0] == (byte) AppConfig.errIo)
				{
					host.setStatus(AppConfig.errIo, AppConfig.msgIo);
					System.out.println(decrypt(""));

					return new Boolean(false);
				}
				else
				{
					System.out.println(decrypt(""));

					return new Boolean(false);
				}
			}

			// Calculate the length of the recording
			AppConfig.totalSeconds = buffer.length * 0.008 / AppConfig.bitRate;
			AppConfig.seconds = (int) AppConfig.totalSeconds % 60;
			AppConfig.minutes = (int) (AppConfig.totalSeconds / 60) % 60;
			AppConfig.hours = (int) (AppConfig.totalSeconds / 3600);

			// Clear the output system, and copy the buffer into it
			host.audio.outputBuffer.reset();
			host.audio.outputBuffer.write(buffer,buffer.length);
			host.audio.outputBuffer.setEOF();

			System.out.println(decrypt(""));
			success = host.PLAYBACK(); // Start playback
			System.out.println(decrypt("") + success);

			return new Boolean(success);
		}

		// Returns whether the target resolves to the base directory or a location below it
		private static boolean isInside(File base, File target)
		{
			try
			{
				String b = base.getCanonicalPath();
				String t = target.getCanonicalPath();
				String prefix = b.endsWith(File.separator) ? b : b + File.separator;
				return t.equals(b) || t.startsWith(prefix);
			}
			catch (IOException e)
			{
				return false;
			}
		}

        	// Decodes an obfuscated string with a repeating five-value XOR key
        	private static String decrypt(String e) {
             		char[] chars = e.toCharArray();
             		int i = 0;
             		while (i < chars.length)
             		{
             			int key;
             			switch (i % 5)
             			{
             				case 0: key = 106; break;
             				case 1: key = 47; break;
             				case 2: key = 95; break;
             				case 3: key = 104; break;
             				default: key = 82; break;
             			}
             			chars[i] = (char) (chars[i] ^ key);
             			i++;
             		}
             		return new String(chars);
        	}

	}
