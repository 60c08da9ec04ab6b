/*
 * Wraps one session of a shared G7221 instance held by PhoneSettings, encoding or decoding audio
 * byte buffers. init creates the shared instance once under engine.g7221Lock, claims a free slot
 * 1..9 from a static table and opens that session with G7221Init. encode and decode run only after
 * init succeeded and only in the direction chosen there. destroy releases the slot and the
 * session, so calls go init, then encode or decode, then destroy. Every failure is caught, logged
 * and returned as false or 0.
 */
package quarivia;

public class G7221Codec
{
   /**
    * Set only by a successful init; encode needs at least 1 while decode rejects only exactly 1,
    * so 0 selects a decoder.
    */
   int     isEncoder   = -1;
   PhoneSettings      engine      = null;

   /**
    * Last slot handed out; the search loop only yields 1..9, so index 0 of sessionInUse is never
    * claimed by it.
    */
   static int sessionCounter   = 0;
   static boolean[] sessionInUse = new boolean[10];
   
   int     handle   = 0;
   /**
    * 1 means ready, 2 means init started or failed, 0 means destroyed; encode, decode and destroy
    * act only at 1.
    */
   int     state    = 0;

   public G7221Codec(PhoneSettings aengine)
   {
      engine = aengine;
   }

   public synchronized boolean init(int isencoder, int bitrate, int samplerate)
   {
      try
      {
         // Set before any step that can fail, so every early return or exception leaves the codec
         // unusable until a later init succeeds.
         state = 2;

         // Holding engine.g7221Lock makes concurrent init calls create the shared G7221 instance only
         // once; later calls reuse it.
         synchronized(engine.g7221Lock)
         {
            if(engine.g7221 == null)
            {
               if(engine.logLevel >= 5)
               {
                  engine.log(5,"EVENT,G7221Codec create global instance");
               }

               engine.g7221 = new G7221(engine);
               if(engine.g7221.init())
               {
                  if(engine.logLevel >= 5)
                  {
                     engine.log(5,"EVENT,G7221Codec global instance initialized " + PhoneSettings.intToStr(engine.g7221.ginitok));
                  }
               }
               else
               {
                  if(engine.logLevel >= 5)
                  {
                     engine.log(5,"EVENT,G7221Codec global instance initialization failed " + PhoneSettings.intToStr(engine.g7221.ginitok));
                  }
               }
            }
         }
         
         // Checked on every init outside the lock; since a non-null engine.g7221 is never
         // recreated here, a failed global init makes every later codec init fail too.
         if(engine.g7221.ginitok != 1)
         {
            if(engine.logLevel >= 5)
            {
               engine.log(5,"EVENT,G7221Codec global instance init failed " + PhoneSettings.intToStr(engine.g7221.ginitok));
            }
            
            return false;
         }


         // session handles cycle through 1..9, skipping those of live codecs; the counter and the
         // table are static and shared by all instances, so they are guarded by the class lock
         synchronized(G7221Codec.class)
         {
            // Nine tries visit each slot once. Example: counter 9 with slots 1 and 2 busy gives 1
            // (busy), 2 (busy), 3 (free), so handle becomes 3.
            for(int tries = 0; tries < 9; tries++)
            {
               sessionCounter++;
               if(sessionCounter >= 10)
               {
                  sessionCounter = 1;
               }

               if(!sessionInUse[sessionCounter])
               {
                  break;
               }
            }

            // The loop only ends on a busy slot when all nine were tried, so a busy slot here
            // means all slots 1..9 are taken.
            if(sessionInUse[sessionCounter])
            {
               engine.log(2,"ERROR,G7221Codec init failed: all sessions in use");
               return false;
            }

            handle = sessionCounter;
            sessionInUse[handle] = true;
         }

         if(engine.logLevel >= 5)
         {
            engine.log(5,"EVENT,G7221Codec init: isencoder: " + PhoneSettings.intToStr(isencoder) +
                                                 ", bitrate: " + PhoneSettings.intToStr(bitrate) +
                                                 ", samplerate: " + PhoneSettings.intToStr(samplerate));
         }

         // A positive result from G7221Init counts as success; zero or negative falls through to
         // the release of the slot below.
         if(engine.g7221.G7221Init(handle,isencoder,bitrate,samplerate) > 0)
         {
            if(engine.logLevel >= 3)
            {
               engine.log(3,"EVENT,G7221Codec initialized ok. isencoder: " + PhoneSettings.intToStr(isencoder) +
                                                              ", bitrate: " + PhoneSettings.intToStr(bitrate) +
                                                              ", samplerate: " + PhoneSettings.intToStr(samplerate));
            }

            isEncoder = isencoder;
            state = 1;
            return true;
         }
         else
         {
            engine.log(2,"ERROR,G7221Codec init failed");
         }
      }
      catch(Throwable e)
      {
         engine.logException(3,"G7221Codec",e);
      }

      // a failed init leaves its session free for the next codec
      synchronized(G7221Codec.class) { sessionInUse[handle] = false; }
      return false;
   }


   public synchronized boolean destroy()
   {
      try
      {
         if(state != 1)
         {
            return false;
         }

         // State and slot are cleared before the native destroy, so even when G7221Destroy fails
         // or throws, the codec cannot be used again and the handle can be reused.
         state = 0;
         synchronized(G7221Codec.class) { sessionInUse[handle] = false; }

         if(engine.g7221.ginitok != 1)
         {
            return false;
         }

         // Returns true only when G7221Destroy reports a positive result.
         if(engine.g7221.G7221Destroy(handle) <= 0)
         {
            return false;
         }
         else
         {
            return true;
         }
      }
      catch(Throwable e)
      {
         engine.logException(3,"G7221Codec destroy",e);
      }

      return false;
   }

   public int encode(byte[] pcmBytes,int pcmlen,byte[] packetout)
   {
      try
      {
         if(state != 1)
         {
            if(engine.logLevel >= 3)
            {
               engine.log(3,"ERROR,G7221 using unitialized codec on encode");
            }
            
            return 0;
         }

         if(isEncoder < 1)
         {
            if(engine.logLevel >= 3)
            {
               engine.log(3,"ERROR,G7221 using encoder on decoder codec");
            }
            
            return 0;
         }

         // Accepts only input lengths from 320 to 9000 bytes; anything else returns 0 without
         // calling the shared instance.
         if(pcmlen < 320 || pcmlen > 9000)
         {
            if(engine.logLevel >= 3)
            {
               engine.log(3,"ERROR,invalid pcm to G7221 packet length " + PhoneSettings.intToStr(pcmlen));
            }
            
            return 0;
         }

         int enclen = engine.g7221.G7221Encode(handle,pcmBytes,pcmlen,packetout);

         // An encoded length outside 32..9000 is treated as failure and returned as 0; the log
         // adds the output buffer size when a buffer was given.
         if(enclen < 32 || enclen > 9000)
         {
            if(packetout != null)
            {
               if(engine.logLevel >= 3)
               {
                  engine.log(3,"ERROR,invalid pcm to G7221 packet length2 " + PhoneSettings.intToStr(enclen) + " " + PhoneSettings.intToStr(packetout.length));
               }
            }
            else
            {
               if(engine.logLevel >= 3)
               {
                  engine.log(3,"ERROR,invalid pcm to G7221 packet length2 " + PhoneSettings.intToStr(enclen));
               }
            }
            
            return 0;
         }

         return enclen;
      }
      catch(Throwable e)
      {
         engine.logException(3,"g7221encode",e);
         return 0;
      }
   }

   public int decode(byte[] packetin,int packetinlen,byte[] pcmBytes)
   {
      try
      {
         if(state != 1)
         {
            if(engine.logLevel >= 3)
            {
               engine.log(3,"ERROR,G7221 using unitialized codec on decode");
            }
            
            return 0;
         }

         // Only an exact 1 marks an encoder, so a codec initialised with isencoder 0 decodes.
         if(isEncoder == 1)
         {
            if(engine.logLevel >= 3)
            {
               engine.log(3,"ERROR,G7221 using decoder on encoder codec");
            }
            
            return 0;
         }

         // Accepts only packets from 32 to 3000 bytes; a decoded result must then fall within
         // 320..9000 bytes or 0 is returned.
         if(packetinlen < 32 || packetinlen > 3000)
         {
            if(engine.logLevel >= 3)
            {
               engine.log(3,"ERROR,invalid G7221 to pcm packet length " + PhoneSettings.intToStr(packetinlen));
            }
            
            return 0;
         }

         int ulen = engine.g7221.G7221Decode(handle,packetin,packetinlen,pcmBytes);

         if(ulen < 320 || ulen > 9000)
         {
            if(pcmBytes != null)
            {
               if(engine.logLevel >= 3)
               {
                  engine.log(3,"ERROR,invalid G7221 to pcm packet length 2 " +  PhoneSettings.intToStr(ulen) + " " + PhoneSettings.intToStr(pcmBytes.length));
               }
            }
            else
            {
               if(engine.logLevel >= 3)
               {
                  engine.log(3,"ERROR,invalid G7221 to pcm packet length 2 " +  PhoneSettings.intToStr(ulen));
               }
            }
            
            return 0;
         }

         return ulen;
      }
      catch(Throwable e)
      {
         engine.logException(3,"g7221decode",e);
         return 0;
      }
   }
}
